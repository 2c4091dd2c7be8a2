/*
 * Moves a damped spring toward a clamped target using semi-implicit Euler sub-steps of at most
 * 1/240 s, keeping the position within plus or minus limit.
 */
package norvelix.camera;

/** Damped one-axis spring with a hard position limit. */
public final class HeadSpring {
    public static final float STIFFNESS = 80f;
    /**
     * With stiffness 80, critical damping is 2*sqrt(80), about 17.9, so 18 settles without
     * overshoot.
     */
    public static final float DAMPING = 18f;
    private final float limit;
    private float position;
    private float velocity;
    public HeadSpring(float limit) { this.limit = limit; }
    public float step(float target, double dt) {
        // Non-finite input or a step outside 0 to 0.25 s leaves the spring untouched.
        if (!Float.isFinite(target) || !Double.isFinite(dt) || dt <= 0.0 || dt > 0.25) return position;
        float clamped = Math.max(-limit, Math.min(limit, target));
        int steps = Math.max(1, (int) Math.ceil(dt * 240.0));
        float slice = (float) (dt / steps);
        for (int i = 0; i < steps; i++) {
            velocity += ((clamped - position) * STIFFNESS - velocity * DAMPING) * slice;
            position += velocity * slice;
            // Hitting a limit keeps only velocity that points back inward.
            if (position > limit) { position = limit; velocity = Math.min(velocity, 0f); }
            if (position < -limit) { position = -limit; velocity = Math.max(velocity, 0f); }
        }
        return position;
    }
    public float value() { return position; }
    public void reset() { position = velocity = 0f; }
}
