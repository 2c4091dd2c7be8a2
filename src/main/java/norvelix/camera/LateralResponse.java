/*
 * Turns vehicle speed and heading change into a small sideways head offset. step derives a yaw
 * rate from the heading change since its last call, multiplies it by speed divided by 3.6 to get
 * lateral acceleration, low-passes that and drives a HeadSpring capped at MAX_OFFSET. The state
 * tracks one vehicle. Zero cornering, invalid input, a different vehicle, time running backward or
 * a gap over 250 ms resets it and returns 0.
 */
package norvelix.camera;

/**
 * Small lateral head response to cornering.
 * It derives sway from the lateral acceleration implied by speed and measured yaw rate.
 */
public final class LateralResponse {
    public static final float MAX_OFFSET = 0.045F;
    public static final float SENSITIVITY = 0.006F;
    private final HeadSpring spring = new HeadSpring(MAX_OFFSET);
    private Object vehicle;
    private long last;
    private float heading;
    private float acceleration;

    public float step(Object car, float speed, float headingRadians, long currentNanos) {
        CameraSettings settings = CameraSettings.current;
        if (settings.cornering == 0F) {
            reset();
            return 0F;
        }
        if (car == null || !Float.isFinite(speed) || !Float.isFinite(headingRadians)) {
            reset();
            return 0F;
        }
        // The first call for a vehicle only records the baseline time and heading, because a yaw
        // rate needs two samples.
        if (car != vehicle || last == 0) {
            reset();
            vehicle = car;
            last = currentNanos;
            heading = headingRadians;
            return 0F;
        } else if (currentNanos < last || currentNanos - last > 250_000_000L) {
            reset();
            vehicle = car;
            last = currentNanos;
            heading = headingRadians;
            return 0F;
        }
        double interval = (currentNanos - last) * 1e-9;
        // Calls under 5 ms apart return the current offset without updating last, so the interval
        // keeps growing until it is long enough to integrate.
        if (interval < 0.005) {
            return spring.value();
        }
        float delta = HeadingFollower.wrap(headingRadians - heading);
        float yawRate = (float) (delta / interval);
        // A heading jump over 0.35 rad in one step contributes no turn rather than a huge yaw
        // rate.
        if (Math.abs(delta) > 0.35F) {
            yawRate = 0F;
        }
        yawRate = Math.max(-2.5F, Math.min(2.5F, yawRate));
        float speedMetres = speed / 3.6F;
        float speedFade = Math.abs(speed) < 0.5F
                ? 0F
                : Math.min(1F, Math.abs(speed) / 10F);
        // At 36 km/h (10 m/s, fade 1) and a 0.5 rad/s yaw, the target is 5. Below 10 km/h the fade
        // scales it down linearly, for example by 0.5 at 5 km/h.
        float target = Math.max(-20F, Math.min(20F, speedMetres * yawRate * speedFade));
        // Integrates in substeps of at most 1/240 s.
        int cycles = Math.max(1, (int) Math.ceil(interval * 240.0));
        double sliceInterval = interval / cycles;
        for (int index = 0; index < cycles; index++) {
            // Blending by 1 - exp(-8*dt) per slice gives the same result for any slice count, a
            // first-order lag with a 1/8 s time constant.
            acceleration += (target - acceleration)
                    * (float) (1.0 - Math.exp(-sliceInterval * 8.0));
            spring.step(acceleration * SENSITIVITY * settings.cornering,
                    sliceInterval * settings.returnSpeed);
        }
        heading = headingRadians;
        last = currentNanos;
        return spring.value();
    }

    public void reset() {
        vehicle = null;
        last = 0L;
        heading = 0F;
        acceleration = 0F;
        spring.reset();
    }

}
