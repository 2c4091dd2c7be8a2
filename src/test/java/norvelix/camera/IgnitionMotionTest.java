/*
 * Checks IgnitionMotion's trigger rules, the change from a strike into a settle, and the fade
 * after release. Times are nanoseconds from T. Each test shares one car object across its calls.
 * kind and elapsed read the motion started by the last accepted trigger.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IgnitionMotionTest {
    static final long MS = 1_000_000L, T = 1000 * MS;
    final Object car = new Object();

    @Test
    void triggersStartOrAreIgnored() {
        IgnitionMotion motion = new IgnitionMotion();
        // A null car is refused.
        assertFalse(motion.trigger(null, T, 0));
        // Kind 5 is refused.
        assertFalse(motion.trigger(car, T, 5));
        assertTrue(motion.trigger(car, T, 0));
        // 100 ms after an accepted trigger, kinds 0 and 1 are refused; kind 2 is accepted at 200
        // ms.
        assertFalse(motion.trigger(car, T + 100 * MS, 0));
        assertFalse(motion.trigger(car, T + 100 * MS, 1));
        assertTrue(motion.trigger(car, T + 200 * MS, 2));
        assertEquals(2, motion.kind());
        // The same kind 2 is accepted again 600 ms later.
        assertTrue(motion.trigger(car, T + 800 * MS, 2));
    }

    @Test
    void strikeTurnsIntoASettleFromItsWeight() {
        IgnitionMotion motion = new IgnitionMotion();
        motion.trigger(car, T, 1);
        assertTrue(motion.trigger(car, T + 200 * MS, 0));
        // Kind 0 arriving 200 ms after kind 1 becomes kind 3.
        assertEquals(3, motion.kind());
        // Its elapsed time starts at 0.22 s rather than 0, so the settle continues from the
        // strike's weight.
        assertEquals(0.22, motion.elapsed(car, T + 200 * MS), 1e-6);
    }

    @Test
    void releaseFadesFromTheWeightItHad() {
        IgnitionMotion motion = new IgnitionMotion();
        motion.trigger(car, T, 4);
        motion.release(T + 350 * MS);
        double weight = IgnitionMotion.weight(motion.elapsed(car, T + 350 * MS), 4);
        // Released 350 ms in, the weight at that moment equals smooth(0.5).
        assertEquals(IgnitionMotion.smooth(0.5), weight, 1e-6);
        // By 550 ms after release the weight has faded to zero.
        assertEquals(0, IgnitionMotion.weight(motion.elapsed(car, T + 900 * MS), 4));
        // After release, a new trigger is accepted 400 ms after the first.
        assertTrue(motion.trigger(car, T + 400 * MS, 4));
    }
}
