/*
 * Offsets a target yaw by how far the vehicle heading turned since the previous call. A first
 * call, a different vehicle, a clock that runs backward or a gap over 500 ms passes the target
 * through unchanged.
 */
package norvelix.camera;

/** Keeps centred yaw fixed in world space while the vehicle body turns underneath. */
public final class HeadingFollower {
    private Object vehicle;
    private float heading;
    private long lastNanos;

    public float step(Object source, float currentHeading, float targetYaw, long nanos) {
        if (source == null || !Float.isFinite(currentHeading) || !Float.isFinite(targetYaw)) {
            reset(); return targetYaw;
        }
        float result = targetYaw;
        if (source == vehicle && lastNanos != 0L && nanos >= lastNanos && nanos - lastNanos <= 500_000_000L) {
            result = wrap(targetYaw + wrap(currentHeading - heading));
        }
        vehicle = source; heading = currentHeading; lastNanos = nanos;
        return result;
    }

    public static float wrap(float radians) {
        // Wraps an angle into -pi..pi; for example, 3.5 becomes about -2.78.
        return (float) Math.atan2(Math.sin(radians), Math.cos(radians));
    }

    public void reset() {
        vehicle = null; lastNanos = 0L;
    }
}
