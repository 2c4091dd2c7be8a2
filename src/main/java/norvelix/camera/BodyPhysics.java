/*
 * Turns per-frame speed and heading samples into spring-driven pitch and sideways body offsets for
 * one vehicle trip at a time. step derives longitudinal acceleration and a yaw-rate lateral force,
 * and adds a decaying kick from hard braking or from impact. It feeds both through two HeadSpring
 * instances in sub-steps of at most 1/240 s, and pitch and side read those springs. A new vehicle
 * or vehicle id, or a gap over 250 ms re-seeds the baseline and zeroes everything.
 */
package norvelix.camera;

import java.lang.ref.WeakReference;

/** Two-axis body response: accelerations pitch it, yaw changes sway it sideways. */
public final class BodyPhysics {
    private WeakReference<Object> vehicle = new WeakReference<Object>(null); private long last; private long lastEvent;
    private float speed; private float heading; private float accel; private float lateral; private float kick;
    private final HeadSpring pitch = new HeadSpring(0.30F);
    private final HeadSpring side = new HeadSpring(0.22F);
    private int id;
    public float pitch() { return pitch.value(); }
    public float side() { return side.value(); }
    /** Records an impact kick for the current vehicle; events closer than 100 ms are ignored. */
    public void impact(int vehicleId, float strength, boolean fixed, long nanos) {
        // Impacts count only within 750 ms after a step on the same trip, and only at magnitudes
        // up to 0.13. A fixed impact scales the strength by 1.7, otherwise by 0.80, and the result is
        // capped at 0.22.
        if (last == 0L || vehicleId != id || nanos < last || nanos - last > 750_000_000L || !Float.isFinite(strength) || Math.abs(strength) > 0.13F) return;
        if (lastEvent != 0L && nanos - lastEvent < 100_000_000L) return;
        lastEvent = nanos; float value = clamp(strength * (fixed ? 1.7F : 0.80F), 0.22F);
        if (Math.abs(value) > Math.abs(kick)) kick = value;
    }
    private static float clamp(float value, float limit) { return Math.max(-limit, Math.min(limit, value)); }
    public void step(Object car, int vehicleId, float speedKph, float yaw, float strength, long nanos) {
        if (car == null || !Float.isFinite(speedKph) || !Float.isFinite(yaw) || !Float.isFinite(strength)) { reset(); return; }
        float scale = Math.max(0F, Math.min(2F, strength));
        if (car != vehicle.get() || id != vehicleId || last == 0L || nanos < last || nanos - last > 250_000_000L) {
            reset(); vehicle = new WeakReference<Object>(car); id = vehicleId; last = nanos; speed = speedKph; heading = yaw; return;
        }
        // Returning early leaves last untouched, so very short frames add up into the next dt.
        double dt = (nanos - last) * 1e-9; if (dt < 0.005) return;
        float delta = (speedKph - speed) / 3.6F;
        float targetAccel = clamp((float) (delta / dt), 250F);
        // Example: going from 36 to 32.4 km/h over 0.05 s gives a delta of -1 m/s and an accel of
        // -20, so brake is +0.045.
        if (Math.abs(targetAccel) >= 12F && Math.abs(delta) >= 0.35F && Math.abs(speedKph) < Math.abs(speed)) {
            float brake = -Math.signum(targetAccel) * Math.min(0.19F, Math.abs(delta) * 0.045F);
            if (Math.abs(brake) > Math.abs(kick)) kick = brake;
        }
        float yawDelta = HeadingFollower.wrap(yaw - heading);
        // A yaw jump over 0.35 rad counts as a discontinuity and gives no curvature; lateral force
        // fades in linearly up to 10 km/h and is zero below 0.5 km/h.
        float curvature = Math.abs(yawDelta) > 0.35F ? 0F : clamp((float) (yawDelta / dt), 2.5F);
        float targetLateral = clamp((speedKph / 3.6F) * curvature * (Math.abs(speedKph) < 0.5F ? 0F : Math.min(1F, Math.abs(speedKph) / 10F)), 20F);
        int steps = Math.max(1, (int) Math.ceil(dt * 240.0)); double slice = dt / steps;
        for (int i = 0; i < steps; i++) {
            float blend = (float) -Math.expm1(-8.0 * slice); accel += (targetAccel - accel) * blend; lateral += (targetLateral - lateral) * blend;
            float targetPitch = Math.max(-0.18F, Math.min(0.22F, -accel * 0.030F));
            pitch.step(Math.max(-0.18F, Math.min(0.30F, (targetPitch + kick) * scale)), slice);
            side.step(clamp(lateral * 0.035F * scale, 0.22F), slice);
            kick *= (float) Math.exp(-slice / 0.24);
        }
        last = nanos; speed = speedKph; heading = yaw;
    }
    public void reset() { vehicle.clear(); last = 0; lastEvent = 0; id = 0; speed = heading = accel = lateral = kick = 0F; pitch.reset(); side.reset(); }
}
