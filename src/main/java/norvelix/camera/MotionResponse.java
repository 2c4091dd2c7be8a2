package norvelix.camera;

// Camera response to vehicle acceleration: a signed offset along the
// travel axis plus a small pitch cue. Acceleration and braking have
// separate gains. Collision kicks are bounded and decay exponentially;
// fixed-step kicks widen the offset limit while they are active.
public final class MotionResponse {
    public static final float ACCEL_SMOOTHING = 8f;
    public static final float PITCH_SENSITIVITY_DEGREES = 0.020f;
    public static final float MAX_PITCH_DEGREES = 15f;

    private final HeadSpring translation = new HeadSpring(0.26f);
    private final HeadSpring pitch = new HeadSpring(MAX_PITCH_DEGREES);
    private Object vehicle;
    private long last;
    private float speed;
    private float acceleration;
    private float offset;
    private float kick, fixedKick;

    public float pitchRadians() { return (float) Math.toRadians(pitch.value()); }

    private static float clamp(float value, float max) {
        return Math.max(-max, Math.min(max, value));
    }

    public void impact(float signedLoad) {
        if (!Float.isFinite(signedLoad)
                || CameraSettings.current.impacts == 0f) return;
        // A smaller kick never overwrites a larger pending one.
        if (Math.abs(signedLoad) > Math.abs(kick))
            kick = clamp(signedLoad, 0.13f);
    }

    // Collision events from the game; the strongest one since the last
    // decay dominates.
    public void fixedImpact(float signedLoad) {
        if (!Float.isFinite(signedLoad)
                || CameraSettings.current.impacts == 0f) return;
        float candidate = clamp(signedLoad * 1.8f, 0.23f);
        if (Math.abs(candidate) > Math.abs(fixedKick)) fixedKick = candidate;
    }

    // Receives signed forward speed in km/h.
    public float step(Object car, float forwardKph, long nanos) {
        if (car == null || !Float.isFinite(forwardKph)) {
            reset();
            return 0f;
        }
        if (car == vehicle && last != 0L && nanos >= last
                && nanos - last <= 250_000_000L) {
            double interval = (nanos - last) * 1e-9;
            if (interval < 0.005) return offset;
            float delta = (forwardKph - speed) / 3.6f;
            float targetAcceleration = clamp((float) (delta / interval),
                    250f);
            if (Math.abs(targetAcceleration) >= 12f && Math.abs(delta) >= 0.35f
                    && Math.abs(forwardKph) < Math.abs(speed)) {
                float direct = Math.min(0.13f,
                        Math.abs(delta) * 0.016f);
                impact(-Math.signum(targetAcceleration) * direct);
            }

            // Simulate the frame interval in substeps of at most 1/240 s
            // so smoothing, spring and decay behave alike at any frame rate.
            int steps = Math.max(1, (int) Math.ceil(interval * 240.0));
            double dt = interval / steps;
            CameraSettings tuning = CameraSettings.current;
            for (int i = 0; i < steps; i++) {
                float response = (float) (1.0 - Math.exp(
                        -dt * ACCEL_SMOOTHING));
                acceleration += (targetAcceleration - acceleration) * response;

                // Sustained offset is capped tighter when accelerating in
                // the direction of travel.
                float slack = clamp(-acceleration * 0.007f, 0.075f);
                if (acceleration * speed > 0f) slack = clamp(slack, 0.035f);
                // Choose the acceleration or braking gain by whether the
                // load agrees with the direction of travel.
                float gain = acceleration * (Math.abs(forwardKph) > 0.1f
                        ? forwardKph : speed) >= 0f
                        ? tuning.acceleration : tuning.braking;
                float sustained = slack * gain;
                float impactInput = (Math.abs(fixedKick) > Math.abs(kick)
                        ? fixedKick : kick) * tuning.impacts;
                // A pending fixed kick widens the offset limit from 0.16 to 0.26.
                float impactLimit = Math.abs(fixedKick) > 0.0001f
                        ? 0.26f : 0.16f;
                float target = clamp(sustained + impactInput, impactLimit);
                offset = translation.step(target, dt
                        * tuning.returnSpeed);

                // Pitch follows the smoothed acceleration and the kick,
                // a full kick mapping to the pitch cap.
                float targetPitch = -acceleration * PITCH_SENSITIVITY_DEGREES * gain
                        + impactInput / 0.13f * MAX_PITCH_DEGREES;
                pitch.step(targetPitch * tuning.pitch, dt
                        * tuning.returnSpeed);
                kick *= Math.exp(-dt / 0.2);
                fixedKick *= Math.exp(-dt / 0.28);
            }
            last = nanos;
            speed = forwardKph;
            return offset;
        }
        reset();
        vehicle = car;
        last = nanos;
        speed = forwardKph;
        return 0f;
    }

    public void reset() {
        vehicle = null;
        last = 0L;
        speed = 0f;
        acceleration = 0f;
        offset = 0f;
        kick = 0f;
        fixedKick = 0f;
        translation.reset();
        pitch.reset();
    }
}
