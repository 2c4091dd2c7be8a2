package norvelix.camera;

import java.lang.ref.WeakReference;

// Bounded passenger lap solving from captured rider and thigh endpoints.
public final class PassengerPose {
    private PassengerPose() {}

    // Smoothstep blend-in over 0.45 s, restarted when the vehicle or seat
    // changes or consecutive frames are more than a quarter second apart.
    public static final class Response {
        private WeakReference<Object> car = new WeakReference<>(null);
        private int seat = -1;
        private long last;
        private double time;

        public double step(Object vehicle, int seatIndex, long nanos) {
            if (vehicle != car.get() || seat != seatIndex || last == 0L
                    || nanos <= last || nanos - last > 250_000_000L) {
                time = 0.0;
                car = new WeakReference<>(vehicle);
                seat = seatIndex;
            } else time += (nanos - last) * 1e-9;
            last = nanos;
            double progress = Math.max(0.0, Math.min(1.0, time / 0.45));
            return progress * progress * (3.0 - 2.0 * progress);
        }
    }

    // Lap target part way between the two points, slightly raised.
    // Spans shorter than 0.04 or longer than 0.6 are rejected.
    public static double[] target(double[] riderShoulder, double[] actualKnee) {
        double reach = SteeringPose.length(SteeringPose.sub(actualKnee, riderShoulder));
        if (!Double.isFinite(reach) || reach < 0.04 || reach > 0.60)
            throw new IllegalArgumentException("unsupported passenger thigh");
        double[] lap = SteeringPose.add(SteeringPose.scale(riderShoulder, 0.55),
                SteeringPose.scale(actualKnee, 0.45));
        lap[1] += 0.04;
        return lap;
    }

    // Solve every limb against the posed body rather than only world origin.
    public static double[][][] solve(double[][][] limbs, double[][] targets, double[] body,
            double sit) {
        if (body == null) body = BodyPose.identity();
        double amount = Math.max(0.0, Math.min(1.0, sit));
        double[][][] poses = new double[2][][];
        for (int i = 0; i < 2; ++i) {
            double[] hip = BodyPose.point(body, SteeringPose.point(limbs[i][0]));
            double thigh = SteeringPose.length(
                    SteeringPose.sub(SteeringPose.point(limbs[i][1]),
                            SteeringPose.point(limbs[i][0])));
            double shin = SteeringPose.length(
                    SteeringPose.sub(SteeringPose.point(limbs[i][2]),
                            SteeringPose.point(limbs[i][1])));
            // Reject targets the limb cannot reach with a proper bend.
            double distance = SteeringPose.length(SteeringPose.sub(targets[i], hip));
            if (distance >= thigh + shin - 1e-5 || distance <= Math.abs(thigh - shin) + 1e-5)
                throw new IllegalArgumentException("passenger lap out of arm reach");
            // Blend from the current limb end toward the target by the sit amount.
            double[] basedTarget = SteeringPose.add(
                    SteeringPose.scale(BodyPose.point(body, SteeringPose.point(limbs[i][2])),
                            1.0 - amount),
                    SteeringPose.scale(targets[i], amount));
            double[][] trial = SteeringPose.solveToTarget(limbs[i][0], limbs[i][1], limbs[i][2],
                    basedTarget, BodyPose.identity(), body);
            // Solve again, using the first pass's middle rotation (without
            // translation) for the end segment.
            double[] foot = trial[1].clone();
            foot[3] = foot[7] = foot[11] = 0.0;
            poses[i] = SteeringPose.solveToTarget(limbs[i][0], limbs[i][1], limbs[i][2],
                    basedTarget, foot, body);
        }
        return poses;
    }
}
