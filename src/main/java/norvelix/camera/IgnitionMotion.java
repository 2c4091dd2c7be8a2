package norvelix.camera;

import java.lang.ref.WeakReference;

/// Timed hand motion for ignition events, tracked for one vehicle at a time.
/// Kind 0 is the default motion, kinds 1 and 2 are short strikes in opposite
/// directions, kind 3 is a settle and kind 4 is held until released, then
/// fades out.
public final class IgnitionMotion {
    /// Length in seconds of the default and settle motions.
    public static final double DURATION = 1.5;
    /// Elapsed time reported once a held motion is released; its fade runs
    /// from here.
    static final double HOLD = 1000.0;
    /// Ease-in time of a held motion.
    static final double RAMP_IN = 0.7;
    /// Fade-out time of a released held motion.
    static final double FADE_OUT = 0.5;

    private WeakReference<Object> vehicle = new WeakReference<>(null);
    private long started;
    private int kind;
    /// Held motions only: the release time, and the fade position the
    /// release started from.
    private long released;
    private double fadeOffset;

    public int kind() {
        return kind;
    }

    public double duration() {
        return kind == 1 || kind == 2 ? 0.5 : kind == 4 ? (released != 0 ? HOLD + FADE_OUT : Double.POSITIVE_INFINITY) : DURATION;
    }

    /// Starts the fade of a held motion from the point where the fade's
    /// weight matches the current ramp-in weight. Does nothing for other
    /// kinds or when already released.
    public void release(long now) {
        if (kind != 4 || released != 0 || started == 0 || now < started) {
            return;
        }
        double eased = smooth((now - started) * 1e-9 / RAMP_IN);
        double lo = 0;
        double hi = 1;
        for (int iteration = 0; iteration < 40; iteration++) {
            double middle = 0.5 * (lo + hi);
            if (1 - smooth(middle) > eased) {
                lo = middle;
            } else {
                hi = middle;
            }
        }
        // Bisection result scaled to seconds of FADE_OUT.
        fadeOffset = 0.5 * (lo + hi) * FADE_OUT;
        released = now;
    }

    public boolean trigger(Object car, long now) {
        return trigger(car, now, 0);
    }

    /// Starts a motion at {@code now} and reports whether one actually
    /// started. A trigger for the same kind of a motion still running is
    /// ignored.
    public boolean trigger(Object car, long now, int requested) {
        if (car == null || now <= 0 || requested < 0 || requested > 4) {
            return false;
        }
        boolean running = car == vehicle.get() && started != 0 && now >= started
                && (now - started) * 1e-9 < duration();
        // A released held motion never blocks a new trigger.
        if (kind == 4 && released != 0) {
            running = false;
        }
        if (running && (requested == kind || (requested == 1 && (kind == 0 || kind == 3)))) {
            return false;
        }
        // A default or settle trigger during a running kind 1 strike turns it
        // into a settle, re-timed to start from the strike's current weight.
        if (running && (requested == 0 || requested == 3) && kind == 1) {
            double age = (now - started) * 1e-9;
            double weight = age < 0.16 ? age / 0.16 : age < 0.28 ? 1 : 1 - (age - 0.28) / 0.22;
            double elapsed = Math.max(0, Math.min(1, weight)) * 0.22;
            started = now - (long) (elapsed * 1e9);
            kind = 3;
            return true;
        }
        if (running && (requested == 0 || requested == 3) && kind != 2) {
            return false;
        }
        vehicle = new WeakReference<>(car);
        started = now;
        kind = requested;
        released = 0;
        fadeOffset = 0;
        return true;
    }

    public double elapsed(Object car, long now) {
        if (car != vehicle.get() || started == 0 || now < started) {
            // No motion for this vehicle: report it as finished.
            return duration();
        }
        if (kind == 4) {
            if (released == 0) {
                // Capped below HOLD while held.
                return Math.min((now - started) * 1e-9, 999);
            }
            return HOLD + (fadeOffset + Math.max(0, now - released) * 1e-9);
        }
        return (now - started) * 1e-9;
    }

    public static double smooth(double x) {
        double t = Math.max(0, Math.min(1, x));
        return t * t * (3 - 2 * t);
    }

    /// Default motion: eases in over 0.45 s, holds until 0.9 s and eases out
    /// by 1.5 s.
    public static double weight(double t) {
        return !Double.isFinite(t) || t < 0 || t >= DURATION ? 0 : t < 0.45 ? smooth(t / 0.45) : t < 0.9 ? 1 : 1 - smooth((t - 0.9) / 0.6);
    }

    public static double twist(double t) {
        return !Double.isFinite(t) || t < 0.45 || t >= DURATION ? 0 : Math.toRadians(18) * smooth((t - 0.45) / 0.2) * weight(t);
    }

    /// Weight curve per kind: a rise, a hold and an ease out; a held motion
    /// ramps in over RAMP_IN and, once released, fades over FADE_OUT.
    public static double weight(double t, int kind) {
        if (kind == 0) {
            return weight(t);
        }
        if (kind == 4) {
            return !Double.isFinite(t) || t < 0 ? 0 : t < HOLD ? smooth(t / RAMP_IN)
                    : t - HOLD >= FADE_OUT ? 0 : 1 - smooth((t - HOLD) / FADE_OUT);
        }
        return !Double.isFinite(t) || t < 0
                || t >= (kind == 1 || kind == 2 ? 0.5 : DURATION) ? 0
                : t < (kind == 3 ? 0.22 : 0.16) ? smooth(t / (kind == 3 ? 0.22 : 0.16))
                        : t < (kind == 3 ? 0.9 : 0.28) ? 1
                                : 1 - smooth((t - (kind == 3 ? 0.9 : 0.28)) / (kind == 3 ? 0.6 : 0.22));
    }

    public static double twist(double t, int kind) {
        if (kind == 0) {
            return twist(t);
        }
        return Math.toRadians(kind == 1 ? 6 : kind == 2 ? -6 : 18) * smooth((t - (kind == 3 ? 0.32 : 0.16)) / (kind == 3 ? 0.2 : 0.1)) * weight(t, kind);
    }

    /// Sideways offset: strikes slide one way or the other, a settle makes
    /// one short out-and-back.
    public static double slide(double t, int kind) {
        if (kind == 1 || kind == 2) {
            return (kind == 1 ? 0.012 : -0.012) * smooth((t - 0.16) / 0.12);
        }
        return kind == 3 && t > 0.22 && t < 0.32 ? 0.012 * Math.sin(Math.PI * (t - 0.22) / 0.1) : 0;
    }

    public static double[][] solve(
            double[][][] world,
            double[] centre,
            double steering,
            double align,
            double twist,
            double[] body
    ) {
        return solve(world, centre, steering, align, twist, 0, body);
    }

    /// Poses the right arm, blending from its wheel grip toward the ignition
    /// target by {@code align}, with {@code slide} along the forward axis.
    public static double[][] solve(
            double[][][] world,
            double[] centre,
            double steering,
            double align,
            double twist,
            double slide,
            double[] body
    ) {
        double[] left = SteeringPose.point(world[0][2]);
        double[] right = SteeringPose.point(world[1][2]);
        double[] axis = SteeringPose.unit(SteeringPose.sub(right, left));
        double[] up = SteeringPose.unit(SteeringPose.sub(new double[]{0, 1, 0}, SteeringPose.scale(axis, axis[1])));
        double[] forward = SteeringPose.unit(SteeringPose.cross(axis, up));
        double span = 0.5 * SteeringPose.length(SteeringPose.sub(right, left));
        double[] target = SteeringPose.add(
                centre,
                SteeringPose.add(
                        SteeringPose.scale(axis, span * 0.65),
                        SteeringPose.add(SteeringPose.scale(up, -span * 0.7), SteeringPose.scale(forward, slide))
                )
        );
        // Blend from the steered wheel grip to the ignition target.
        target = SteeringPose.add(
                SteeringPose.scale(
                        SteeringPose.add(
                                centre,
                                SteeringPose.rotate(SteeringPose.wheelRotation(left, right, steering), SteeringPose.sub(right, centre))
                        ),
                        1.0 - align
                ),
                SteeringPose.scale(target, align)
        );
        double[] rotation = BodyPose.multiply(
                SteeringPose.wheelRotation(left, right, steering * (1.0 - align)),
                SteeringPose.rotation(forward, twist)
        );
        return SteeringPose.solveToTarget(world[1][0], world[1][1], world[1][2], target, rotation, body);
    }
}
