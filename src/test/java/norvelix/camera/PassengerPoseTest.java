/*
 * Checks PassengerPose.target: from a hip and a second point 0.3 ahead on z it gives (0.1, 0.54,
 * 0.135). Spans of 0.03 or 0.7 throw IllegalArgumentException.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PassengerPoseTest {
    @Test
    void targetRejectsSpansOutsideItsRange() {
        double[] hip = {0.1, 0.5, 0};
        // 0.135 is 0.45 of the 0.3 span, and 0.54 is the hip's 0.5 plus 0.04.
        assertArrayEquals(new double[]{0.1, 0.54, 0.135}, PassengerPose.target(hip, new double[]{0.1, 0.5, 0.3}), 1e-9);
        // A span of 0.03 is too short and 0.7 too long.
        assertThrows(IllegalArgumentException.class, () -> PassengerPose.target(hip, new double[]{0.1, 0.5, 0.03}));
        assertThrows(IllegalArgumentException.class, () -> PassengerPose.target(hip, new double[]{0.1, 0.5, 0.7}));
    }
}
