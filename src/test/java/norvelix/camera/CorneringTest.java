package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import viewpoint.input.Look;
import zombie.vehicles.BaseVehicle;

// Job 4: the eye sways sideways in a turn at speed.
class CorneringTest {
    /** Turns for half a second; returns the eye's shift across the car, off its seated place. */
    static float sway(float speed) {
        Drive.car.speedKmHour = speed;
        Ride.frames(20);
        for (int i = 0; i < 30; i++) {
            Drive.car.angle += 0.02f;
            Drive.frame();
        }
        float a = Drive.car.angle;
        float x = Drive.eye[0] + (float) Math.cos(Look.yaw) * 0.12f, z = Drive.eye[2] + (float) Math.sin(Look.yaw) * 0.12f;
        return -x * (float) Math.sin(a) + z * (float) Math.cos(a);
    }

    @Test
    void eyeSwaysInATurnAtSpeed() {
        Ride.start(new BaseVehicle());
        assertEquals(0f, sway(0.3f), 1e-4);
        float sway = sway(40);
        assertTrue(Math.abs(sway) > 0.005, "sway " + sway);
        Ride.configure(true, true, 100, 100, 100, 0, 100, 100);
        assertEquals(0f, sway(40), 1e-4);
    }
}
