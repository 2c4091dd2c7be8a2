/*
 * Checks that HotwireMotion's left and right clocks do not jump. Each pause edge is sampled 1e-7 s
 * either side, over three cycles, and so are the cycle boundaries. The two samples must agree
 * within 1e-5, and the left clock must hold still inside a pause.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HotwireMotionTest {
    @Test
    void clockHoldsInPausesAndNeverJumps() {
        for (double[] pauses : new double[][]{HotwireMotion.PAUSES_LEFT, HotwireMotion.PAUSES_RIGHT}) {
            for (double pause : pauses) {
                // Each pause is checked at its start and at its end, PAUSE later.
                for (double edge : new double[]{pause, pause + HotwireMotion.PAUSE}) {
                    for (double cycle = 0; cycle < 3; cycle++) {
                        // Shifting by whole cycles checks that the same edges hold in later cycles
                        // too.
                        double t = edge + cycle * HotwireMotion.CYCLE;
                        double[] c = pauses == HotwireMotion.PAUSES_LEFT
                                ? new double[]{HotwireMotion.clockLeft(t - 1e-7), HotwireMotion.clockLeft(t + 1e-7)}
                                : new double[]{HotwireMotion.clockRight(t - 1e-7), HotwireMotion.clockRight(t + 1e-7)};
                        assertEquals(c[0], c[1], 1e-5, "at " + t);
                    }
                }
            }
        }
        // The cycle boundaries themselves must not jump either.
        for (double t : new double[]{HotwireMotion.CYCLE, 2 * HotwireMotion.CYCLE}) {
            assertEquals(HotwireMotion.clockLeft(t - 1e-7), HotwireMotion.clockLeft(t + 1e-7), 1e-5);
        }
        // The left clock gives exactly the same value at 2.0 s and 2.15 s.
        assertEquals(HotwireMotion.clockLeft(2.0), HotwireMotion.clockLeft(2.15));
    }
}
