/*
 * Checks that HeadSpring stays clamped at its 0.1 limit. It also checks that step leaves the value
 * unchanged when the time step is zero or longer than a quarter second.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HeadSpringTest {
    @Test
    void staysWithinItsLimitAndIgnoresStepsOutsideAQuarterSecond() {
        HeadSpring spring = new HeadSpring(0.1f);
        for (int i = 0; i < 120; i++) spring.step(5f, 1 / 60.0);
        assertEquals(0.1f, spring.value(), 1e-4);
        spring.step(-5f, 0.25);
        float value = spring.value();
        // A step of 0.3 s is over the quarter second and 0 is no time at all, so both return the
        // value as it was.
        assertEquals(value, spring.step(-5f, 0.3));
        assertEquals(value, spring.step(-5f, 0));
    }
}
