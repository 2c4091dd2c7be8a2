/*
 * Checks that MotionResponse and LateralResponse return a nonzero offset for a change between
 * steps 16 ms apart. They restart at zero after a 251 ms gap, and impacts are dropped when the
 * settings turn them off. The AfterEach hook restores CameraSettings.current, the shared static
 * that one test overwrites.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// MotionResponse and LateralResponse.
class ResponseTest {
    static final long MS = 1_000_000L;

    @AfterEach
    void defaults() {
        CameraSettings.current = CameraSettings.defaults();
    }

    @Test
    void motionRestartsAfterAGapAndIgnoresImpactsAtZero() {
        MotionResponse response = new MotionResponse();
        Object car = new Object();
        response.step(car, 0, 1000 * MS);
        assertNotEquals(0f, response.step(car, 30, 1016 * MS));
        // 1267 − 1016 = 251 ms is a gap, so the step restarts and returns zero despite the speed
        // jump.
        assertEquals(0f, response.step(car, 60, 1267 * MS));
        // The same speed one frame later still gives zero, with no change and no impact.
        assertEquals(0f, response.step(car, 60, 1283 * MS));
        response.fixedImpact(0.1f);
        // A fixed impact alone makes the next step nonzero.
        assertNotEquals(0f, response.step(car, 60, 1299 * MS));

        // The fifth switch is false here; with it, the impact calls below have no effect.
        CameraSettings.current = new CameraSettings(true, true, true, true, false, true, true,
                100, 100, 100, 100, 100, 100);
        // reset clears the earlier state before the new settings are tried.
        response.reset();
        response.step(car, 60, 2000 * MS);
        response.impact(0.1f);
        response.fixedImpact(0.1f);
        assertEquals(0f, response.step(car, 60, 2016 * MS));
    }

    @Test
    void lateralRestartsAfterAGap() {
        LateralResponse response = new LateralResponse();
        Object car = new Object();
        response.step(car, 40, 0f, 1000 * MS);
        assertNotEquals(0f, response.step(car, 40, 0.02f, 1016 * MS));
        // LateralResponse also restarts after a 251 ms gap and returns zero.
        assertEquals(0f, response.step(car, 40, 0.04f, 1267 * MS));
    }
}
