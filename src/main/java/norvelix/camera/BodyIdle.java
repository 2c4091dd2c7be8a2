/*
 * Produces a small two-axis idle sway offset for a seated body. It restarts from zero when the
 * vehicle changes, or when the clock stalls, runs backward or skips more than 250 ms, so callers
 * pass the same vehicle and a rising nanosecond clock each frame.
 */
package norvelix.camera;

import java.lang.ref.WeakReference;

public final class BodyIdle {
    private WeakReference<Object> car = new WeakReference<Object>(null);
    private long last;
    private double time;
    public float[] step(Object vehicle, long now, float strength) {
        if (vehicle != car.get() || last == 0L || now <= last || now - last > 250_000_000L) {
            car = new WeakReference<Object>(vehicle); last = now; time = 0.0; return new float[]{0F, 0F};
        }
        time += (now - last) * 1e-9;
        last = now;
        // This is smoothstep: at 0.5 s, eased is 0.25 * (3 - 1) = 0.5.
        double eased = Math.min(1.0, time); eased *= eased * (3.0 - 2.0 * eased);
        double scale = Float.isFinite(strength) ? Math.max(0F, Math.min(2F, strength)) : 1.0;
        // Slow 5.8 s and 8.2 s sway, eased in over the first second.
        return new float[]{(float) (0.018 * Math.sin(Math.PI * 2.0 * time / 5.8) * eased * scale),
                (float) (0.012 * Math.sin(Math.PI * 2.0 * time / 8.2) * eased * scale)};
    }
}
