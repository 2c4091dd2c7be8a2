/*
 * Checks HeadingFollower. wrap folds an angle into ±π, and step adds the heading's change to the
 * yaw across the ±π seam. step restarts from the given yaw for a new car or a time gap.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HeadingFollowerTest {
    static final long MS = 1_000_000L;

    @Test
    void addsTheTurnAcrossTheWrapAndRestartsOnANewCarOrAGap() {
        // 3.5 − 2π ≈ −2.783.
        assertEquals(-2.783f, HeadingFollower.wrap(3.5f), 1e-3);
        HeadingFollower follower = new HeadingFollower();
        Object car = new Object();
        assertEquals(1f, follower.step(car, 3.1f, 1f, 1000 * MS));
        // Going from 3.1 to −3.1 is a turn of 2π − 6.2 ≈ 0.083 across the seam, not −6.2.
        assertEquals(1f + 2 * (float) Math.PI - 6.2f, follower.step(car, -3.1f, 1f, 1016 * MS), 1e-4);
        assertEquals(1f, follower.step(new Object(), 0.5f, 1f, 1032 * MS));
        follower.step(car, 0f, 1f, 1048 * MS);
        // 1549 − 1048 = 501 ms is a gap, so step returns the given yaw of 1 unchanged.
        assertEquals(1f, follower.step(car, 0.5f, 1f, 1549 * MS));
    }
}
