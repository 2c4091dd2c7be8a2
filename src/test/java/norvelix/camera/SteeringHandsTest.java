/*
 * Checks that the driver's right hand moves away from rest when the wheel turns, in opposite
 * directions for left and right. It also checks that the held item is hidden, that only the
 * driver's steering is sampled, and that turning the feature off restores the rest pose. Last, it
 * checks that a relayed value within range poses a non-local driver's hand as local steering does.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 9: the driver's arms follow the wheel, local or relayed, and held items are hidden.
class SteeringHandsTest {
    /**
     * The driver's right hand in Drive.SEATED, before any steering.
     */
    static final float[] REST = {.2f, .8f, .47f};

    /** Steers for half a second; returns the driver's right hand. */
    static float[] steer(float steering) {
        Drive.car.steering = steering;
        Ride.frames(30);
        return Ride.at(Drive.driver, "Bip01_R_Hand");
    }

    @Test
    void armsFollowTheWheel() {
        Ride.start(new BaseVehicle());
        SteeringHands.configureBody(false, 100);
        SteeringHands.configureIdle(false, 100);
        float[] left = steer(-0.6f), right = steer(0.6f);
        assertTrue(Ride.distance(left, REST) > 0.03 && Ride.distance(right, REST) > 0.03);
        // Steering left and right must move the hand's height to opposite sides of rest.
        assertEquals(-Math.signum(left[1] - REST[1]), Math.signum(right[1] - REST[1]));
        // A flag of 0 hides the draw instance in ModelDraws, and -1 would mean the item was not
        // drawn.
        assertEquals(0, Drive.heldFlag());

        Drive.car.steering = 1.5f;
        // 7 is the id Drive.seat gives the car, and the passenger yields no sample.
        assertEquals("7:0.9", SteeringHands.sampleSteering(Drive.driver));
        assertNull(SteeringHands.sampleSteering(Drive.passenger));

        SteeringHands.configure(false, 100);
        assertEquals(0, Ride.distance(steer(0.6f), REST), 1e-6);
        SteeringHands.configure(true, 100);

        Drive.driver.localPlayer = false;
        Drive.car.steering = 0;
        assertFalse(SteeringHands.receiveSteering(Drive.driver, Drive.car, 1.5f));
        assertTrue(SteeringHands.receiveSteering(Drive.driver, Drive.car, 0.6f));
        Ride.frames(30);
        // car.steering is 0 here, so the hand can only have moved from the accepted 0.6. It must
        // end where local 0.6 steering put it.
        assertEquals(right[1], Ride.at(Drive.driver, "Bip01_R_Hand")[1], 1e-3);
    }
}
