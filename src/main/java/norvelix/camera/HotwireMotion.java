/*
 * Generates procedural hotwiring arm poses. A time-warped clock per hand (clock, built from ramp,
 * burst and gain, with fullGain precomputing one cycle's progress) feeds sine waves that place
 * each hand's target in a frame built from the two grip points, and bend solves a two-bone arm
 * toward it. solve is the entry point; it keeps the last regular time in a static shared by every
 * caller, so held-range times replay it. Transforms are 12-element 3x4 row-major arrays with the
 * translation at indices 3, 7 and 11, as identity shows.
 */
package norvelix.camera;

/// Procedural hand motion while hotwiring. Each hand wanders around a rest
/// point on a slow clock that pauses four times per 12-second cycle; the two
/// hands use different pause times, so they never stop in unison.
public final class HotwireMotion {
    static final double CYCLE = 12.0;
    /**
     * Clock time that stands still at each pause; gain only matches burst while every moving
     * segment is at least 2*EASE long, and every gap in both tables is (the shortest is 0.6 s,
     * before the cycle end on the right).
     */
    static final double PAUSE = 0.3;
    static final double EASE = 0.12;
    static final double[] PAUSES_LEFT = {1.9, 5.3, 8.0, 10.4};
    static final double[] PAUSES_RIGHT = {3.5, 6.8, 9.2, 11.1};
    /**
     * For the left table the segments are 1.9, 3.1, 2.4, 2.1 and 1.3 s. Four eased-out and four
     * eased-in ends cost 0.06 each, so the result is 10.8 - 0.48 = 10.32.
     */
    private static final double FULL_LEFT = fullGain(PAUSES_LEFT);
    private static final double FULL_RIGHT = fullGain(PAUSES_RIGHT);
    /**
     * Fraction of the full arm length past which bend starts compressing the reach.
     */
    static final double KNEE = 0.78;
    /**
     * Fraction of the arm length that the compressed reach approaches but never exceeds, unless
     * the grip already forces a higher ceiling.
     */
    static final double LIMIT = 0.9;
    private static volatile double lastTime;

    private HotwireMotion() {
    }

    /**
     * The slope 3x^2 - 2x^3 is smoothstep, rising from 0 to 1 over [0,1], and ramp(1) = 0.5. An
     * eased end therefore joins rate 0 to rate 1 smoothly and costs half an EASE of progress.
     */
    private static double ramp(double x) {
        return x * x * x - 0.5 * x * x * x * x;
    }

    /**
     * Progress after phase seconds into a segment of length pause. An eased start adds the ramp
     * for the first EASE and then runs at rate 1, offset by 0.5*EASE so both pieces meet. An eased
     * end subtracts a second ramp over the last EASE, bringing the rate back to 0 just as the
     * pause begins.
     */
    private static double burst(double phase, double pause, boolean settleIn, boolean settleOut) {
        double v = !settleIn ? phase : phase < EASE ? EASE * ramp(phase / EASE) : phase - 0.5 * EASE;
        if (settleOut && phase > pause - EASE) {
            v -= EASE * ramp((phase - (pause - EASE)) / EASE);
        }
        return v;
    }

    /// Net clock progress over one moving segment: its length, minus half an
    /// ease for each eased end.
    private static double gain(double pause, boolean settleIn, boolean settleOut) {
        return pause - (settleIn ? EASE * 0.5 : 0.0) - (settleOut ? EASE * 0.5 : 0.0);
    }

    /**
     * The first segment is not eased in and the last is not eased out, so the clock crosses each
     * cycle boundary at full rate.
     */
    private static double fullGain(double[] pauses) {
        double total = 0.0;
        double end = 0.0;
        for (int i = 0; i < pauses.length; i++) {
            total += gain(pauses[i] - end, i > 0, true);
            end = pauses[i] + PAUSE;
        }
        return total + gain(CYCLE - end, true, false);
    }

    /// Motion clock at an absolute time: completed cycles contribute whole
    /// multiples of the full gain, and the current cycle is built from its
    /// moving segments and pauses.
    static double clock(double time, double[] pauses, double full) {
        // Non-positive or non-finite times pin the clock at its start.
        if (!Double.isFinite(time) || time <= 0.0) {
            return 0.0;
        }
        double cycles = Math.floor(time / CYCLE);
        double phase = time - cycles * CYCLE;
        boolean firstCycle = cycles == 0.0;
        // Only the first cycle eases in from rest, which costs one extra half ease. Later cycles
        // subtract it so the clock stays continuous. At time 12.0 the left clock gives 10.32 -
        // 0.06 = 10.26, the value the first cycle ends on.
        double total = firstCycle ? 0.0 : cycles * full - EASE * 0.5;
        double end = 0.0;
        for (int i = 0; i < pauses.length; i++) {
            double p = pauses[i];
            // The first segment eases in only on the very first cycle, starting from time zero.
            // After that it carries on at full rate from the previous cycle.
            boolean settleIn = i > 0 || firstCycle;
            if (phase < p) {
                return total + burst(phase - end, p - end, settleIn, true);
            }
            total += gain(p - end, settleIn, true);
            // During a pause the clock stays at the segment's end value. Left at time 5.4: 1.78
            // after the first segment plus 2.98 after the second holds the clock at 4.76 until
            // 5.6.
            if (phase < p + PAUSE) {
                return total;
            }
            end = p + PAUSE;
        }
        // Tail segment after the last pause, eased in but not out, so it runs straight into the
        // next cycle's first segment.
        return total + burst(phase - end, CYCLE - end, true, false);
    }

    static double clockLeft(double time) {
        return clock(time, PAUSES_LEFT, FULL_LEFT);
    }

    static double clockRight(double time) {
        return clock(time, PAUSES_RIGHT, FULL_RIGHT);
    }

    private static double[] identity() {
        return new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
    }

    /**
     * Returns the rotation that turns the direction of from onto the direction of to. The cosine
     * is clamped so rounding cannot push acos out of range. Parallel inputs give identity.
     * Opposite inputs have no defined cross product, so the code turns by pi about an axis
     * perpendicular to f: it crosses f with the y axis, or with the x axis when f lies near y.
     */
    private static double[] align(double[] from, double[] to) {
        double[] f = SteeringPose.unit(from);
        double[] t = SteeringPose.unit(to);
        double c = Math.max(-1.0, Math.min(1.0, SteeringPose.dot(f, t)));
        double[] axis = SteeringPose.cross(f, t);
        if (SteeringPose.length(axis) < 0.00000001) {
            if (c > 0.0) {
                return identity();
            }
            axis = SteeringPose.cross(f, Math.abs(f[1]) < 0.9 ? new double[]{0, 1, 0} : new double[]{1, 0, 0});
        }
        return SteeringPose.rotation(axis, Math.acos(c));
    }

    /**
     * Keeps the rotation of world and stores to minus the rotated from as its translation, so the
     * returned transform places from at to.
     */
    private static double[] delta(double[] world, double[] from, double[] to) {
        double[] copy = world.clone();
        double[] position = SteeringPose.sub(to, SteeringPose.rotate(world, from));
        copy[3] = position[0];
        copy[7] = position[1];
        copy[11] = position[2];
        return copy;
    }

    /// Two-bone arm solve: the reach toward the target is softly limited past
    /// KNEE of the full arm length, and the elbow bends away from the reach
    /// line, optionally blended toward a preferred direction.
    static double[][] bend(
            double[][] world,
            double[] target,
            double[] grip,
            double[] handRotation,
            double[] body,
            double[] preferredBend,
            double soft
    ) {
        // Joint positions are the translations of the shoulder, elbow and wrist transforms. The
        // shoulder is then carried through body, and the reach is measured from that point.
        double[] shoulder = SteeringPose.point(world[0]);
        double[] elbow = SteeringPose.point(world[1]);
        double[] wrist = SteeringPose.point(world[2]);
        double[] from = BodyPose.point(body, shoulder);
        double upper = SteeringPose.length(SteeringPose.sub(elbow, shoulder));
        double lower = SteeringPose.length(SteeringPose.sub(wrist, elbow));
        if (upper < 0.00001 || lower < 0.00001) {
            throw new IllegalArgumentException("zero-length arm");
        }
        double reach = upper + lower;
        double[] toTarget = SteeringPose.sub(target, from);
        double targetDistance = SteeringPose.length(toTarget);
        double[] outward = SteeringPose.unit(toTarget);
        // The soft limit never falls below the distance to grip, and the ceiling always sits at
        // least 0.02*reach above it. With reach 1, grip 0.5 and target 1.2, limit is 0.78 and
        // ceiling 0.9. The tanh then gives 0.78 + 0.12*tanh(3.5), about 0.8998.
        double limit = Math.max(KNEE * reach, SteeringPose.length(SteeringPose.sub(grip, from)));
        double ceiling = Math.max(LIMIT * reach, limit + 0.02 * reach);
        if (targetDistance > limit) {
            targetDistance = limit + (ceiling - limit) * Math.tanh((targetDistance - limit) / (ceiling - limit));
        }
        // Keeps the distance strictly between |upper - lower| and upper + lower so the two bones
        // always form a triangle.
        double distance = Math.max(Math.abs(upper - lower) + 0.000001, Math.min(reach - 0.000001, targetDistance));
        double[] end = SteeringPose.add(from, SteeringPose.scale(outward, distance));
        // Law of cosines: along is the elbow's projection onto the shoulder-to-end line and height
        // is its distance from that line. height is clamped at 0 against rounding.
        double along = (upper * upper - lower * lower + distance * distance) / (2.0 * distance);
        double height = Math.sqrt(Math.max(0.0, upper * upper - along * along));
        double[] sideAxis = SteeringPose.unit(SteeringPose.sub(wrist, shoulder));
        // Current bend direction: the shoulder-to-elbow vector with its part along the
        // shoulder-to-wrist line removed. A straight arm has none, so a side-crossed-with-up axis
        // is used instead.
        double[] bendAxis = SteeringPose.sub(
                SteeringPose.sub(elbow, shoulder),
                SteeringPose.scale(sideAxis, SteeringPose.dot(SteeringPose.sub(elbow, shoulder), sideAxis))
        );
        if (SteeringPose.length(bendAxis) < 0.000001) {
            bendAxis = SteeringPose.cross(sideAxis, new double[]{0, 1, 0});
        }
        // Turns the body-space bend axis by the rotation that swings the current arm line onto the
        // new reach direction. Its component along outward is then removed, so the elbow keeps
        // bending the way it already did.
        double[] alignedElbow = SteeringPose.rotate(align(SteeringPose.rotate(body, sideAxis), outward), SteeringPose.unit(SteeringPose.rotate(body, bendAxis)));
        double[] unbiased = SteeringPose.unit(SteeringPose.sub(alignedElbow, SteeringPose.scale(outward, SteeringPose.dot(alignedElbow, outward))));
        double[] bend = unbiased;
        // soft blends the bend direction toward preferredBend's part perpendicular to the reach. A
        // degenerate preferred or blended vector leaves the unbiased direction.
        if (preferredBend != null && soft > 0.0) {
            double[] preferred = SteeringPose.sub(preferredBend, SteeringPose.scale(outward, SteeringPose.dot(preferredBend, outward)));
            if (SteeringPose.length(preferred) > 0.000001) {
                double[] blended = SteeringPose.add(
                        SteeringPose.scale(unbiased, 1.0 - soft),
                        SteeringPose.scale(SteeringPose.unit(preferred), soft)
                );
                if (SteeringPose.length(blended) > 0.000001) {
                    bend = SteeringPose.unit(blended);
                }
            }
        }
        double[] actualElbow = SteeringPose.add(SteeringPose.add(from, SteeringPose.scale(outward, along)), SteeringPose.scale(bend, height));
        // Upper arm, lower arm and hand transforms, each rotated from its old bone direction and
        // placed at its new start point.
        return new double[][]{
                delta(align(SteeringPose.sub(elbow, shoulder), SteeringPose.sub(actualElbow, from)), shoulder, from),
                delta(align(SteeringPose.sub(wrist, elbow), SteeringPose.sub(end, actualElbow)), elbow, actualElbow),
                delta(handRotation, wrist, end),
        };
    }

    /**
     * rate is in cycles per unit of motion clock.
     */
    private static double wave(double time, double rate, double offset) {
        return Math.sin(2.0 * Math.PI * rate * time + offset);
    }

    /**
     * Poses both arms for hotwiring. The tick time is scaled by 1/2.5 into
     * the motion clock.
     */
    public static double[][][] solve(double[][][] world, double[] centre, double steeringRadians, double align, double tickTime, double[] body) {
        double time = tickTime / 2.5;
        if (time >= 999.5) {
            // Times in the held range freeze the clock at the last regular time.
            time = lastTime;
        } else {
            lastTime = time;
        }
        // Frame from the two grips: side runs left to right, upright is world up with its side
        // component removed, and across is perpendicular to both. span is half the grip distance.
        double[] left = SteeringPose.point(world[0][2]);
        double[] right = SteeringPose.point(world[1][2]);
        double[] side = SteeringPose.unit(SteeringPose.sub(right, left));
        double[] upright = SteeringPose.unit(SteeringPose.sub(new double[]{0, 1, 0}, SteeringPose.scale(side, side[1])));
        double[] across = SteeringPose.unit(SteeringPose.cross(side, upright));
        double span = 0.5 * SteeringPose.length(SteeringPose.sub(right, left));
        // actual follows the full steering angle, while steering, used for hand orientation, fades
        // out as align reaches 1.
        double[] actual = SteeringPose.wheelRotation(left, right, steeringRadians);
        double[] steering = SteeringPose.wheelRotation(left, right, steeringRadians * (1.0 - align));
        double[][][] result = new double[2][][];
        for (int index = 0; index < 2; index++) {
            double axial;
            double vertical;
            double horizontal;
            double roll;
            double turn;
            if (index == 0) {
                double phase = clockLeft(time);
                // Slow, mutually unrelated frequencies per component.
                axial = -0.42 + 0.2 * wave(phase, 0.37, 0.4) + 0.07 * wave(phase, 1.1, 1.3);
                vertical = -0.95 + 0.17 * wave(phase, 0.53, 1.1);
                horizontal = 0.18 + 0.22 * wave(phase, 0.29, 2.0);
                roll = 0.5 * wave(phase, 0.43, 0.5);
                turn = 0.32 * wave(phase, 0.31, 2.2);
            } else {
                double phase = clockRight(time);
                axial = 0.42 + 0.14 * wave(phase, 0.47, 2.3) + 0.06 * wave(phase, 0.83, 0.2);
                vertical = -0.95 + 0.23 * wave(phase, 0.41, 0.2);
                horizontal = 0.18 + 0.26 * wave(phase, 0.61, 4.0);
                roll = -0.42 * wave(phase, 0.52, 1.7);
                turn = 0.38 * wave(phase, 0.37, 4.1);
            }
            // Offsets are in units of span around centre: the two hands sit on opposite sides
            // along side and about one span below centre.
            double[] target = SteeringPose.add(
                    centre,
                    SteeringPose.add(
                            SteeringPose.scale(side, span * axial),
                            SteeringPose.add(SteeringPose.scale(upright, span * vertical), SteeringPose.scale(across, span * horizontal))
                    )
            );
            // Where this hand would be on the steered wheel. align 0 keeps the hand there, align 1
            // uses the wandering target.
            double[] preferred = SteeringPose.add(centre, SteeringPose.rotate(actual, SteeringPose.sub(SteeringPose.point(world[index][2]), centre)));
            target = SteeringPose.add(SteeringPose.scale(preferred, 1.0 - align), SteeringPose.scale(target, align));
            double[] hand = BodyPose.multiply(
                    steering,
                    BodyPose.multiply(SteeringPose.rotation(across, roll * align), SteeringPose.rotation(side, turn * align))
            );
            // Elbows are pulled outward (left negative, right positive along side) and downward,
            // with half-strength blending at full align. Passing preferred as grip keeps bend's
            // soft limit from pulling the hand short of the wheel.
            double[] elbowBend = SteeringPose.unit(SteeringPose.sub(SteeringPose.scale(side, index == 0 ? -0.85 : 0.85), SteeringPose.scale(upright, 0.55)));
            result[index] = bend(world[index], target, preferred, hand, body, elbowBend, 0.5 * align);
        }
        return result;
    }
}
