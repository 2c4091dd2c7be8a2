/*
 * Checks that SteeringPose.apply throws IllegalArgumentException on an identity palette when the
 * pose holds NaN or 1e300, which becomes infinite as a float.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SteeringPoseTest {
    @Test
    void applyThrowsOnANonFiniteResult() {
        float[] palette = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
        double[] nan = BodyPose.identity();
        nan[3] = Double.NaN;
        assertThrows(IllegalArgumentException.class, () -> SteeringPose.apply(palette, 0, nan));
        double[] huge = BodyPose.identity();
        huge[3] = 1e300;
        assertThrows(IllegalArgumentException.class, () -> SteeringPose.apply(palette, 0, huge));
    }
}
