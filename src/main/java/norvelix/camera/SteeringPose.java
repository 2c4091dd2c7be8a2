/*
 * Supplies the math for steering-hand posing: a smoothed wheel angle, 3-vector helpers and a
 * two-bone limb solver. Every transform is 12 doubles, a row-major 3x4 affine matrix with its
 * translation at indices 3, 7 and 11. solveToTarget turns an authored base, joint and tip plus a
 * target into one correction transform per segment, and apply left-multiplies such a transform
 * into a float palette entry.
 */
package norvelix.camera;

import java.lang.ref.WeakReference;

// Local joint transforms and CPU palette blending used by steering-hand overlay.
public final class SteeringPose {
    private SteeringPose() {}

    // Tilt of the wheel's spin axis used by wheelRotation.
    public static final double WHEEL_TILT_DEGREES = 20.0;

    // Smoothed steering-wheel angle; restarts on a vehicle change or a gap
    // of more than half a second between frames.
    public static final class Response {
        /**
         * Held weakly so the tracker does not keep a vehicle reachable; a collected vehicle reads
         * as null and so counts as a change.
         */
        private WeakReference<Object> vehicle = new WeakReference<>(null);
        private long last;
        private double angle;

        public double step(Object car, float steering,
                           float strength, long nanos) {
            // Restarts on another vehicle, on time not moving forward, or on a gap beyond 0.5 s;
            // the restart frame returns 0 and only records the time.
            if (car != vehicle.get() || nanos <= last
                    || nanos - last > 500_000_000L) {
                angle = 0.0;
                vehicle = new WeakReference<>(car);
                last = nanos;
                return 0.0;
            }
            double dt = (nanos - last) * 1e-9;
            last = nanos;
            float input = Float.isFinite(steering) ? steering : 0f;
            float gain = Float.isFinite(strength) ? strength : 1f;
            // Steering saturates at 0.9, and full lock is 55 degrees times strength clamped to
            // 0..2, capped at 75: steering 0.45 with strength 1 gives 0.5 × 55 = 27.5 degrees,
            // while strength 2 would give 110 and is held at 75.
            double target = Math.max(-1.0, Math.min(1.0, input / 0.9))
                    * Math.toRadians(Math.min(75f,
                    55f * Math.max(0f, Math.min(2f, gain))));
            // Frame-rate independent approach: each step covers 1 − e^(−10·dt) of the gap, about
            // 0.154 at 60 fps, and expm1 keeps this accurate for tiny dt.
            angle += (target - angle) * -Math.expm1(-10.0 * dt);
            return angle;
        }
    }

    public static double[] point(double[] transform) {
        return new double[] {transform[3], transform[7], transform[11]};
    }

    public static double[] sub(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    public static double[] add(double[] a, double[] b) {
        return new double[] {a[0] + b[0], a[1] + b[1], a[2] + b[2]};
    }

    public static double[] scale(double[] v, double s) {
        return new double[] {v[0] * s, v[1] * s, v[2] * s};
    }

    public static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    public static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1],
                a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    public static double length(double[] v) {
        return Math.sqrt(dot(v, v));
    }

    public static double[] unit(double[] v) {
        double n = length(v);
        if (!Double.isFinite(n) || n < 1e-8)
            throw new IllegalArgumentException("degenerate arm pose");
        return scale(v, 1.0 / n);
    }

    private static double[] identity() {
        return new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
    }

    // Axis-angle rotation in row-major affine form.
    public static double[] rotation(double[] axis, double angle) {
        double[] a = unit(axis);
        double x = a[0], y = a[1], z = a[2];
        double c = Math.cos(angle), s = Math.sin(angle), oc = 1.0 - c;
        return new double[] {oc * x * x + c, oc * x * y - s * z,
                oc * x * z + s * y, 0, oc * x * y + s * z, oc * y * y + c,
                oc * y * z - s * x, 0, oc * x * z - s * y, oc * y * z + s * x,
                oc * z * z + c, 0};
    }

    public static double[] rotate(double[] transform, double[] v) {
        return new double[] {
                transform[0] * v[0] + transform[1] * v[1] + transform[2] * v[2],
                transform[4] * v[0] + transform[5] * v[1] + transform[6] * v[2],
                transform[8] * v[0] + transform[9] * v[1] + transform[10] * v[2]};
    }

    /**
     * Shortest rotation taking one direction onto another; parallel inputs give identity, and
     * opposite inputs turn 180 degrees about an axis perpendicular to from, built from world up
     * unless from is nearly vertical.
     */
    private static double[] align(double[] rawFrom, double[] rawTo) {
        double[] from = unit(rawFrom), to = unit(rawTo);
        double cosine = Math.max(-1.0, Math.min(1.0, dot(from, to)));
        double[] axis = cross(from, to);
        if (length(axis) < 1e-8) {
            if (cosine > 0.0) return identity();
            axis = cross(from, Math.abs(from[1]) < 0.9
                    ? new double[] {0, 1, 0} : new double[] {1, 0, 0});
        }
        return rotation(axis, Math.acos(cosine));
    }

    /**
     * Keeps the rotation but sets the translation to targetPivot − R·pivot, so the result maps
     * pivot exactly onto targetPivot while turning everything around it.
     */
    private static double[] delta(double[] rotation, double[] pivot, double[] targetPivot) {
        double[] result = rotation.clone();
        double[] translated = sub(targetPivot, rotate(rotation, pivot));
        result[3] = translated[0];
        result[7] = translated[1];
        result[11] = translated[2];
        return result;
    }

    // Spin of the wheel about an axis tilted WHEEL_TILT_DEGREES away from
    // the perpendicular of the line from the left to the right grip.
    public static double[] wheelRotation(double[] left, double[] right,
                                         double spin) {
        // Up is world up with its component along the grip line removed; a vertical grip line
        // leaves it zero and unit throws.
        double[] axis = unit(sub(right, left));
        double[] worldUp = {0, 1, 0};
        double[] up = unit(sub(worldUp, scale(axis, axis[1])));
        double[] forward = unit(cross(axis, up));
        double theta = Math.toRadians(WHEEL_TILT_DEGREES);
        return rotation(sub(scale(forward, Math.cos(theta)),
                scale(up, Math.sin(theta))), spin);
    }

    public static double[][] solve(double[] base, double[] joint, double[] tip,
                                   double[] target, double[] wrist) {
        return solveAnchored(base, joint, tip, target, wrist, BodyPose.identity());
    }

    public static double[][] solveAnchored(double[] base, double[] joint,
                                           double[] tip, double[] target,
                                           double[] localWrist,
                                           double[] body) {
        // Shifts the hand target by the rotation part of localWrist applied to the tip's authored
        // offset from the target, giving target + R·(tip − target).
        double[] wristOffset = sub(point(tip), target);
        return solveToTarget(base, joint, tip,
                add(target, rotate(localWrist, wristOffset)), localWrist, body);
    }

    public static double[][] solveToTarget(double[] base, double[] joint, double[] tip,
                                           double[] rawBasedTarget,
                                           double[] localWrist,
                                           double[] body) {
        double[] basePoint = point(base), jointPoint = point(joint),
                tipPoint = point(tip);
        double[] basedBasePoint = BodyPose.point(body, basePoint);
        double a = length(sub(jointPoint, basePoint));
        double b = length(sub(tipPoint, jointPoint));
        if (a < 1e-5 || b < 1e-5) throw new IllegalArgumentException("zero-length arm");
        double[] forward = unit(sub(rawBasedTarget, basedBasePoint));
        double reachTarget = length(sub(rawBasedTarget, basedBasePoint));
        // Reach is clamped just inside |a − b| and a + b so the triangle never degenerates: with a
        // = 0.3 and b = 0.25, a target 0.7 away gives reach 0.549999, and the hand stops short
        // along forward.
        double reach = Math.max(Math.abs(a - b) + 1e-6,
                Math.min(a + b - 1e-6, reachTarget));
        double[] basedTarget = add(basedBasePoint, scale(forward, reach));
        // Law of cosines: along is the joint's distance along forward and side is its distance off
        // that line; a = 0.3, b = 0.25 and reach = 0.4 give along ≈ 0.234 and side ≈ 0.187.
        double along = (a * a - b * b + reach * reach) / (2.0 * reach);
        double side = Math.sqrt(Math.max(0.0, a * a - along * along));
        double[] normal = unit(sub(tipPoint, basePoint));
        // The bend side comes from the authored joint's offset from the
        // base-to-tip line; the reach clamp above keeps the limb off both
        // straight limits.
        double[] rawJoint = sub(jointPoint, basePoint);
        double[] elbow = sub(rawJoint, scale(normal, dot(rawJoint, normal)));
        // When the authored joint lies on the base-to-tip line, a direction perpendicular to that
        // line and to world up serves as the bend instead.
        if (length(elbow) < 1e-6) elbow = cross(normal, new double[] {0, 1, 0});
        double[] referenceNormal = rotate(body, normal);
        double[] referenceElbow = rotate(body, elbow);
        // The body-rotated authored bend is turned by the rotation that carries the base-to-tip
        // line onto forward, then projected off forward, so the solved elbow bends to the authored
        // side.
        double[] baseAlignment = align(referenceNormal, forward);
        double[] alignedElbow = rotate(baseAlignment, unit(referenceElbow));
        double[] bend = unit(sub(alignedElbow, scale(forward, dot(alignedElbow, forward))));
        double[] basedJoint = add(add(basedBasePoint, scale(forward, along)),
                scale(bend, side));
        double[] first = align(sub(jointPoint, basePoint), sub(basedJoint, basedBasePoint));
        double[] second = align(sub(tipPoint, jointPoint), sub(basedTarget, basedJoint));
        // Each delta moves its segment's authored pivot onto the solved point: the upper segment
        // at the base, the lower at the joint, and the wrist rotation at the clamped target.
        return new double[][] {delta(first, basePoint, basedBasePoint),
                delta(second, jointPoint, basedJoint),
                delta(localWrist, tipPoint, basedTarget)};
    }

    // Left-multiplies the 3x4 palette entry at offset by the transform,
    // reading from a copy of the original entry.
    public static void apply(float[] out, int offset, double[] transform) {
        // The copy is needed because the entry is overwritten cell by cell while later cells still
        // read the original values.
        float[] old = new float[12];
        System.arraycopy(out, offset, old, 0, 12);
        // The old entry acts as a 3x4 matrix with an implied bottom row of 0 0 0 1, so only the
        // translation column picks up the transform's own translation.
        for (int row = 0; row < 3; ++row) for (int col = 0; col < 4; ++col) {
            double value = transform[row * 4] * old[col]
                    + transform[row * 4 + 1] * old[4 + col]
                    + transform[row * 4 + 2] * old[8 + col]
                    + (col == 3 ? transform[row * 4 + 3] : 0.0);
            if (!Double.isFinite(value)) throw new IllegalArgumentException("invalid palette");
            float cast = (float) value;
            if (!Float.isFinite(cast)) throw new IllegalArgumentException("palette overflow");
            out[offset + row * 4 + col] = cast;
        }
    }
}
