/*
 * Checks that HeadLook.pose turns about the pivot without moving it. It also checks that pose
 * throws IllegalArgumentException when the two forward components are both zero.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HeadLookPoseTest {
    @Test
    void poseKeepsThePivotAndRejectsAZeroForward() {
        double[] pivot = {0, 1.2, 0.1};
        double[] pose = HeadLook.pose(BodyPose.identity(), pivot, 1, 0, 0.5, 0.2, null);
        assertArrayEquals(pivot, BodyPose.point(pose, pivot), 1e-9);
        // A forward of (0, 0) gives no direction to turn toward, so it is rejected.
        assertThrows(IllegalArgumentException.class,
                () -> HeadLook.pose(BodyPose.identity(), pivot, 0, 0, 0.5, 0.2, null));
    }
}
