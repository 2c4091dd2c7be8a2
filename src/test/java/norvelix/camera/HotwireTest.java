/*
 * Starts hotwiring on a seated car and checks that both hands move away from their rest points.
 * Release or endHotwire must then bring them back exactly. Body movement and idle sway are off, so
 * only hotwiring moves the hands. beginHotwire returns false once the car's first seat is empty.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 11: both hands wander under the dash until released, then fade back.
class HotwireTest {
    /**
     * Left hand rest position; the right hand's is SteeringHandsTest.REST.
     */
    static final float[] LEFT = {-.2f, .8f, .47f};

    /**
     * Sum of both hands' distances from rest, zero only when both are back.
     */
    static double moved() {
        return Ride.distance(Ride.at(Drive.driver, "Bip01_L_Hand"), LEFT)
                + Ride.distance(Ride.at(Drive.driver, "Bip01_R_Hand"), SteeringHandsTest.REST);
    }

    @Test
    void handsWanderUntilReleased() {
        BaseVehicle car = new BaseVehicle();
        Ride.start(car);
        SteeringHands.configureBody(false, 100);
        SteeringHands.configureIdle(false, 100);
        assertTrue(SteeringHands.beginHotwire(car));
        Ride.frames(60);
        assertTrue(Ride.distance(Ride.at(Drive.driver, "Bip01_L_Hand"), LEFT) > 0.05);
        assertTrue(Ride.distance(Ride.at(Drive.driver, "Bip01_R_Hand"), SteeringHandsTest.REST) > 0.05);
        // A null release must not throw; the release for the car ends the hotwire.
        HotwireRelease.release(null);
        HotwireRelease.release(car);
        // After 31 frames the hands have faded fully back to rest.
        Ride.frames(31);
        assertEquals(0, moved(), 1e-6);

        assertTrue(SteeringHands.beginHotwire(car));
        Ride.frames(30);
        // endHotwire returns the hands within one frame, where release took 31.
        SteeringHands.endHotwire(car);
        Ride.frames(1);
        assertEquals(0, moved(), 1e-6);
        // With seat 0 empty, beginHotwire refuses to start.
        car.seats[0] = null;
        assertFalse(SteeringHands.beginHotwire(car));
    }
}
