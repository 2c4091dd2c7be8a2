/*
 * Checks which impacts change BodyPhysics' pitch. The pitch helper runs the same ten-step, 160 ms
 * trip for each set of impacts, so any difference in the final pitch comes from the impacts alone.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class BodyPhysicsTest {
    /**
     * T is the trip's start, 1000 ms in nanoseconds.
     */
    static final long MS = 1_000_000L, T = 1000 * MS;

    /** The pitch after a steady trip on which the given impacts arrive. */
    static float pitch(Consumer<BodyPhysics> impacts) {
        BodyPhysics body = new BodyPhysics();
        Object car = new Object();
        // The first step fixes the trip and its time before any impact arrives.
        body.step(car, 7, 30, 0, 1, T);
        impacts.accept(body);
        for (int i = 1; i <= 10; i++) body.step(car, 7, 30, 0, 1, T + i * 16 * MS);
        return body.pitch();
    }

    @Test
    void impactCountsOnTheSameTripWithinItsWindowOnce() {
        // An impact whose first argument differs from the 7 the steps pass leaves the pitch at
        // zero.
        assertEquals(0f, pitch(b -> b.impact(8, .1f, false, T + 10 * MS)));
        // 800 ms after the trip start is outside the window, so this impact is ignored too.
        assertEquals(0f, pitch(b -> b.impact(7, .1f, false, T + 800 * MS)));
        float one = pitch(b -> b.impact(7, .05f, false, T + 10 * MS));
        assertNotEquals(0f, one);
        // A second, larger impact 50 ms after the first gives the same pitch as the first alone,
        // so only one impact per window counts.
        assertEquals(one, pitch(b -> {
            b.impact(7, .05f, false, T + 10 * MS);
            b.impact(7, .13f, false, T + 60 * MS);
        }));
        // On its own the larger impact tilts further, which shows it was dropped above rather than
        // being weak.
        assertTrue(Math.abs(pitch(b -> b.impact(7, .13f, false, T + 60 * MS))) > Math.abs(one));
    }
}
