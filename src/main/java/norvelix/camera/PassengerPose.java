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
    public static double[] target(double[] hip, double[] knee) {
        double thigh = SteeringPose.length(SteeringPose.sub(knee, hip));
        if (!Double.isFinite(thigh) || thigh < 0.04 || thigh > 0.60)
            throw new IllegalArgumentException("unsupported passenger thigh");
        double[] lap = SteeringPose.add(SteeringPose.scale(hip, 0.55),
                SteeringPose.scale(knee, 0.45));
        lap[1] += 0.04;
        return lap;
    }

    // Solve every limb against the posed body rather than only world origin.
    public static double[][][] solve(double[][][] arms, double[][] targets, double[] body,
            double weight) {
        if (body == null) body = BodyPose.identity();
        double amount = Math.max(0.0, Math.min(1.0, weight));
        double[][][] poses = new double[2][][];
        for (int i = 0; i < 2; ++i) {
            double[] shoulder = BodyPose.point(body, SteeringPose.point(arms[i][0]));
            double upper = SteeringPose.length(
                    SteeringPose.sub(SteeringPose.point(arms[i][1]),
                            SteeringPose.point(arms[i][0])));
            double lower = SteeringPose.length(
                    SteeringPose.sub(SteeringPose.point(arms[i][2]),
                            SteeringPose.point(arms[i][1])));
            // Reject targets the limb cannot reach with a proper bend.
            double distance = SteeringPose.length(SteeringPose.sub(targets[i], shoulder));
            if (distance >= upper + lower - 1e-5 || distance <= Math.abs(upper - lower) + 1e-5)
                throw new IllegalArgumentException("passenger lap out of arm reach");
            // Blend from the current limb end toward the target by the weight.
            double[] basedTarget = SteeringPose.add(
                    SteeringPose.scale(BodyPose.point(body, SteeringPose.point(arms[i][2])),
                            1.0 - amount),
                    SteeringPose.scale(targets[i], amount));
            double[][] trial = SteeringPose.solveToTarget(arms[i][0], arms[i][1], arms[i][2],
                    basedTarget, BodyPose.identity(), body);
            // Solve again, using the first pass's middle rotation (without
            // translation) for the end segment.
            double[] forearm = trial[1].clone();
            forearm[3] = forearm[7] = forearm[11] = 0.0;
            poses[i] = SteeringPose.solveToTarget(arms[i][0], arms[i][1], arms[i][2],
                    basedTarget, forearm, body);
        }
        return poses;
    }
}
