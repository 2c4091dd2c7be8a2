package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 5: crashes and hits kick the eye; a driver's hit is queued for relay; relayed impacts kick the tracked car.
class CollisionTest {
    /** The eye's largest shift along the travel axis over the next quarter second. */
    static float kick() {
        float most = 0;
        for (int i = 0; i < 15; i++) {
            Drive.frame();
            most = Math.max(most, Math.abs(Drive.eye[0] + 0.12f));
        }
        return most;
    }

    @Test
    void crashesHitsAndRelayedImpactsKickTheEye() {
        BaseVehicle car = new BaseVehicle();
        car.speedKmHour = 30;
        Ride.start(car);
        Ride.frames(30);
        assertTrue(kick() < 0.001);
        Drive.crash(30, true);
        assertTrue(kick() > 0.02);
        Ride.frames(90);
        Drive.hit();
        assertTrue(kick() > 0.005);
        assertEquals("7:0.045", CameraBridge.pollPedestrianImpact());
        assertNull(CameraBridge.pollPedestrianImpact());
        Ride.frames(90);
        CameraBridge.receiveImpact(8, 0.1f, true);
        assertTrue(kick() < 0.001);
        CameraBridge.receiveImpact(7, 0.1f, true);
        assertTrue(kick() > 0.02);
        Drive.driver.localPlayer = false;
        Drive.hit();
        assertNull(CameraBridge.pollPedestrianImpact());
    }
}
