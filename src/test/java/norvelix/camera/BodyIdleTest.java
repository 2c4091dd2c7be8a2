/*
 * Checks that BodyIdle's sway grows over repeated steps with one car object. It also checks that
 * the sway drops back to zero when the car object changes or the clock does not advance.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class BodyIdleTest {
    /**
     * Nanoseconds in one millisecond, so the step times below are in nanoseconds.
     */
    static final long MS = 1_000_000L;

    @Test
    void restartsOnANewCarOrAStalledClock() {
        BodyIdle idle = new BodyIdle();
        Object car = new Object();
        float[] sway = null;
        // Sixty-one steps 16 ms apart, from 1000 ms to 1960 ms, give the sway time to grow away
        // from zero.
        for (int i = 0; i <= 60; i++) sway = idle.step(car, 1000 * MS + i * 16 * MS, 1);
        assertNotEquals(0f, sway[0]);
        // A different car object restarts the sway at zero.
        assertArrayEquals(new float[]{0, 0}, idle.step(new Object(), 2000 * MS, 1));
        for (int i = 0; i <= 60; i++) sway = idle.step(car, 3000 * MS + i * 16 * MS, 1);
        assertNotEquals(0f, sway[0]);
        // The loop's last step was at 3000 + 60 × 16 = 3960 ms, so repeating that time is a clock
        // that did not move, and the sway restarts at zero.
        assertArrayEquals(new float[]{0, 0}, idle.step(car, 3960 * MS, 1));
    }
}
