/*
 * Checks that, with body physics off, Spine1 drifts from its rest place. It stays exactly at rest
 * when idle sway is off or the driver is dead.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 13: a seated body sways slowly while the body physics rest.
class IdleSwayTest {
    @Test
    void seatedSpineSwaysOnlyWithIdleOn() {
        Ride.start(new BaseVehicle());
        SteeringHands.configureBody(false, 100);
        // Ninety frames let the sway grow past 0.001.
        Ride.frames(90);
        assertTrue(Ride.distance(Ride.at(Drive.driver, "Bip01_Spine1"), BodyMovementTest.SPINE1) > 0.001);
        SteeringHands.configureIdle(false, 100);
        // Thirty frames after idle is turned off, Spine1 is exactly back at rest.
        Ride.frames(30);
        assertArrayEquals(BodyMovementTest.SPINE1, Ride.at(Drive.driver, "Bip01_Spine1"));
        SteeringHands.configureIdle(true, 100);
        // A dead driver does not sway even with idle back on.
        Drive.driver.dead = true;
        Ride.frames(90);
        assertArrayEquals(BodyMovementTest.SPINE1, Ride.at(Drive.driver, "Bip01_Spine1"));
    }
}
