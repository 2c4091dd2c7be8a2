/*
 * Checks that an idle, empty-handed passenger's left hand settles near (−0.1, 0.54, 0.2025).
 * Holding an item, running an action, or turning the passenger pose off each leaves the hand
 * exactly at REST.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 14: an idle, empty-handed passenger's hands rest above the thighs.
class PassengerLapTest {
    /**
     * The left hand's place when no lap pose applies.
     */
    static final float[] REST = {-.2f, .8f, .47f};

    /**
     * Forty frames let the hand settle before it is read.
     */
    static float[] hand() {
        Ride.frames(40);
        return Ride.at(Drive.passenger, "Bip01_L_Hand");
    }

    @Test
    void idlePassengerRestsHandsOnTheLap() {
        Ride.start(new BaseVehicle());
        SteeringHands.configureBody(false, 100);
        SteeringHands.configureIdle(false, 100);
        float[] lap = hand();
        // 0.02 of leeway around the lap point, and the hand must stay above 0.5 in height.
        assertTrue(Ride.distance(lap, new float[]{-.1f, .54f, .2025f}) < 0.02 && lap[1] > .5f);
        Drive.passenger.primaryHandItem = "bag";
        assertArrayEquals(REST, hand());
        Drive.passenger.primaryHandItem = null;
        // Any entry in characterActions cancels the lap pose; it is cleared again before the next
        // check.
        Drive.passenger.characterActions.add("eating");
        assertArrayEquals(REST, hand());
        Drive.passenger.characterActions.clear();
        SteeringHands.configurePassenger(false);
        assertArrayEquals(REST, hand());
    }
}
