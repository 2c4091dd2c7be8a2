/*
 * Tilts a direction vector up or down about the horizontal axis perpendicular to the vehicle's
 * forward, writing the result back into the same array.
 */
package norvelix.camera;

/** Allocation-free in-place ray rotation. */
public final class HeadRay {
    private HeadRay() {}
    /** Rotates a direction in place by -pitch around the horizontal axis perpendicular to the vehicle forward. */
    public static void rotate(float[] direction, float forwardX, float forwardZ, float pitch) {
        float rx = forwardZ, rz = -forwardX;
        float x = direction[0], y = direction[1], z = direction[2];
        float cosine = (float) Math.cos(-pitch), sine = (float) Math.sin(-pitch);
        float dot = rx * x + rz * z;
        // This is Rodrigues' formula with axis (forwardZ, 0, -forwardX); that axis is unit length
        // only when forward x and z form a unit vector.
        direction[0] = x * cosine - rz * y * sine + rx * dot * (1f - cosine);
        direction[1] = y * cosine + (rz * x - rx * z) * sine;
        direction[2] = z * cosine + rx * y * sine + rz * dot * (1f - cosine);
    }
}
