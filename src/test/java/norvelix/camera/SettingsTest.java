/*
 * Checks that CameraBridge.configure and Ride.configure turn percentages into the strengths in
 * CameraSettings.current, and that the eye's shift while speeding up grows with the acceleration
 * strength.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 8: camera settings turn percentages into strengths, and the effects scale with them.
class SettingsTest {
    /** The eye's shift after a third of a second of speeding up. */
    static float shift() {
        Drive.car.speedKmHour = 20;
        Ride.frames(20);
        for (int i = 0; i < 20; i++) {
            Drive.car.speedKmHour += 0.8f;
            Drive.frame();
        }
        // Camera.eye puts x at -0.12 for a zero yaw and no lean, so this is how far the effect
        // moved the eye.
        return Math.abs(Drive.eye[0] + 0.12f);
    }

    @Test
    void percentagesBecomeStrengths() {
        // The expected values need 250 capped at 2, -20 raised to 0 and NaN taken as 1.
        CameraBridge.configure(true, true, true, true, true, true, false, 150, 250, -20, Float.NaN, 100, 20);
        CameraSettings s = CameraSettings.current;
        assertTrue(s.enabled && s.follow);
        assertEquals(1.5f, s.acceleration);
        assertEquals(2f, s.braking);
        assertEquals(0f, s.impacts);
        assertEquals(1f, s.cornering);
        assertEquals(0f, s.pitch);
        assertEquals(0.5f, s.returnSpeed);
        Ride.configure(false, true, 100, 100, 100, 100, 100, 500);
        assertTrue(!CameraSettings.current.enabled && CameraSettings.current.follow);
        assertEquals(2f, CameraSettings.current.returnSpeed);

        Ride.start(new BaseVehicle());
        Ride.configure(true, true, 50, 100, 100, 100, 100, 100);
        float weak = shift();
        Ride.configure(true, true, 200, 100, 100, 100, 100, 100);
        float strong = shift();
        // Going from 50 to 200 percent must more than double the shift, and the floor on weak
        // stops two zero shifts from passing.
        assertTrue(strong > 2 * weak && weak > 0.002, weak + " " + strong);
    }
}
