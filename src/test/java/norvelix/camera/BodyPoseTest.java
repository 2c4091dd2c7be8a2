/*
 * Checks BodyPose's matrix helpers on flat double arrays. An inverse multiplied back gives the
 * identity, a lean leaves its pivot point fixed, and descendant follows a list of parent indices.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BodyPoseTest {
    @Test
    void inverseUndoesAndLeanKeepsItsPivot() {
        double[] m = SteeringPose.rotation(new double[]{1, 2, 3}, 0.7);
        // Filling entries 3, 7 and 11 makes m more than a pure rotation, so the inverse must undo
        // those entries as well.
        m[3] = 0.4;
        m[7] = -1.2;
        m[11] = 2;
        assertArrayEquals(BodyPose.identity(), BodyPose.multiply(m, BodyPose.inverse(m)), 1e-9);
        double[] pivot = {0.1, 0.6, -0.2};
        assertArrayEquals(pivot, BodyPose.point(BodyPose.lean(pivot, new double[]{1, 0, 0}, 0.2, -0.1), pivot), 1e-9);
    }

    @Test
    void descendantWalksParentsAndStopsOnACycle() {
        // Bone 0 is the root with parent −1, bone 1 its child and bone 2 its grandchild.
        List<Integer> parents = List.of(-1, 0, 1);
        assertTrue(BodyPose.descendant(2, 1, parents));
        // Ancestry runs one way: the root is not a descendant of its own child.
        assertFalse(BodyPose.descendant(0, 1, parents));
        // Bones 0 and 1 name each other as parent; the walk must end with false instead of
        // looping.
        assertFalse(BodyPose.descendant(0, 2, List.of(1, 0, 0)));
    }
}
