/*
 * Tracks a smoothed, vehicle-relative head yaw and pitch for each seated character and builds the
 * matrix that turns the head. initialize resolves the game and view classes by reflection; until
 * it succeeds, every entry point returns false or null. Local players are sampled from the mouse
 * look through sampleLocal, or through read with refresh, while remote ones arrive through
 * receive. Both paths feed target, and read then eases toward the target and reports the current
 * angles. All access to the shared state is synchronized on the class.
 */
package norvelix.camera;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

import me.zed_0xff.zombie_buddy.Exposer;

/** Vehicle-relative head look for seated characters, driver and passengers. */
@Exposer.LuaClass(name = "NorveLixHeadLook")
public final class HeadLook {
    public static final double MAX_YAW = Math.toRadians(90.0), MAX_PITCH = Math.toRadians(25.0);
    private static boolean ready; private static boolean enabled = true;
    private static Field lookYaw, lookPitch, viewEnabled, vx, vz;
    private static Method getVehicle, isDead, isLocal, getForward, getId, freeCentre;
    /**
     * One vector is reused by every sample call as the out-parameter of getForwardVector; the
     * synchronized callers keep it from being used concurrently.
     */
    private static Object vector;
    /**
     * The current angles ease toward the targets. received stamps the latest target for the
     * one-second timeout, and last stamps the previous step.
     */
    private static final class State { WeakReference<Object> car; double yaw, pitch, targetYaw, targetPitch; long received, last; }
    /**
     * The map holds each character weakly, and each State holds its vehicle weakly, so this map
     * keeps neither alive.
     */
    private static final WeakHashMap<Object, State> states = new WeakHashMap<Object, State>();

    public static void initialize() {
        try {
            ClassLoader loader = HeadLook.class.getClassLoader();
            Class<?> look = Class.forName("viewpoint.input.Look", false, loader);
            Class<?> character = Class.forName("zombie.characters.IsoGameCharacter", false, loader);
            Class<?> carClass = Class.forName("zombie.vehicles.BaseVehicle", false, loader);
            Class<?> vectorClass = Class.forName("org.joml.Vector3f", false, loader);
            lookYaw = look.getField("yaw"); lookPitch = look.getField("pitch");
            viewEnabled = Class.forName("viewpoint.core.View", false, loader).getField("enabled");
            freeCentre = Class.forName("viewpoint.input.FreeCam", false, loader).getMethod("centre");
            getVehicle = character.getMethod("getVehicle"); isDead = character.getMethod("isDead");
            isLocal = Class.forName("zombie.characters.IsoPlayer", false, loader).getMethod("isLocalPlayer");
            getForward = carClass.getMethod("getForwardVector", vectorClass);
            getId = carClass.getMethod("getId");
            vector = vectorClass.getConstructor().newInstance();
            vx = vectorClass.getField("x"); vz = vectorClass.getField("z");
            ready = true;
            System.out.println("[NorveLixCamera] head look v0.18.3 ready; vehicle-relative gaze, driver and passengers.");
        } catch (Throwable error) { ready = false; System.out.println("[NorveLixCamera] head look unavailable: " + error.getMessage()); }
    }
    /**
     * Toggling drops all stored looks, so no stale angle resumes.
     */
    public static synchronized void configure(boolean enabled) { HeadLook.enabled = enabled; states.clear(); }
    public static synchronized void forget(Object character) { states.remove(character); }
    public static synchronized void clear() { states.clear(); }
    public static String getStatus() { return !ready ? "head look unavailable" : enabled ? "head look enabled" : "head look disabled"; }

    private static double clamp(double value, double limit) { return Math.max(-limit, Math.min(limit, value)); }

    /** Applies look angles received for a non-local character seated in the given vehicle. */
    public static synchronized boolean receive(Object character, Object carObject, float carYaw, float carPitch) {
        if (!ready || !enabled || character == null || carObject == null || !Float.isFinite(carYaw) || !Float.isFinite(carPitch)) return false;
        try {
            // Only remote, living characters seated in exactly this vehicle are accepted; the
            // local player's look comes from sampling instead.
            if ((Boolean) isLocal.invoke(character) || (Boolean) isDead.invoke(character) || getVehicle.invoke(character) != carObject) return false;
            target(character, carObject, carYaw, carPitch, System.nanoTime());
            return true;
        } catch (Throwable error) { return false; }
    }

    private static State target(Object character, Object vehicle, double yaw, double pitch, long now) {
        State state = states.get(character);
        // A character moving to another vehicle starts from a fresh, zeroed State.
        if (state == null || state.car.get() != vehicle) { state = new State(); state.car = new WeakReference<Object>(vehicle); states.put(character, state); }
        state.targetYaw = clamp(yaw, MAX_YAW); state.targetPitch = clamp(pitch, MAX_PITCH); state.received = now;
        return state;
    }

    private static boolean sample(Object character, Object vehicle, long now) throws Exception {
        // Nothing is sampled while the view is disabled or while the free camera reports a centre.
        if (!viewEnabled.getBoolean(null) || freeCentre.invoke(null) != null) return false;
        getForward.invoke(vehicle, vector); double fx = vx.getFloat(vector), fz = vz.getFloat(vector);
        double mouseYaw = lookYaw.getFloat(null), mousePitch = lookPitch.getFloat(null);
        if (!Double.isFinite(mouseYaw) || !Double.isFinite(mousePitch) || !Double.isFinite(fx) || !Double.isFinite(fz) || Math.hypot(fx, fz) < 1e-3) return false;
        // Subtracting the vehicle heading atan2(fz, fx) makes the yaw relative to the vehicle,
        // wrapped into -pi..pi.
        target(character, vehicle, HeadingFollower.wrap((float) (mouseYaw - Math.atan2(fz, fx))), mousePitch, now); return true;
    }

    /** Samples the local player's look and returns "vehicleId:yaw:pitch", or null. */
    public static synchronized String sampleLocal(Object character) {
        if (!ready || !enabled || character == null) return null;
        try {
            Object vehicle = getVehicle.invoke(character);
            if (vehicle == null || (Boolean) isDead.invoke(character) || !(Boolean) isLocal.invoke(character)
                    || !sample(character, vehicle, System.nanoTime())) { forget(character); return null; }
            // A true result from sample has just stored a State for this character, so state is
            // not null here.
            State state = states.get(character); return getId.invoke(vehicle) + ":" + state.targetYaw + ":" + state.targetPitch;
        } catch (Throwable error) { forget(character); return null; }
    }

    public static synchronized double[] read(Object character, Object vehicle, boolean refresh) {
        if (!ready || !enabled) return null; long now = System.nanoTime();
        try {
            // refresh samples the local player; without it, read relies on an earlier receive or
            // sample.
            if (refresh && !sample(character, vehicle, now)) { forget(character); return null; }
            State state = states.get(character); if (state == null || state.car.get() != vehicle) { forget(character); return null; }
            // A near-zero look returns null rather than an identity rotation.
            step(state, now); return Math.abs(state.yaw) + Math.abs(state.pitch) < 1e-6 ? null : new double[]{state.yaw, state.pitch};
        } catch (Throwable error) { forget(character); return null; }
    }
    private static void step(State state, long now) {
        // Without a new target for more than one second, the head eases back to centre.
        if (now - state.received > 1_000_000_000L) { state.targetYaw = 0.0; state.targetPitch = 0.0; }
        // dt is capped at 0.1 s. At the first-step value of 1/60 s, the blend closes about 0.154
        // of the gap.
        double dt = state.last == 0L ? 1.0 / 60.0 : Math.max(0.0, Math.min(0.1, (now - state.last) * 1e-9));
        state.last = now; double blend = 1.0 - Math.exp(-10.0 * dt);
        state.yaw += (state.targetYaw - state.yaw) * blend; state.pitch += (state.targetPitch - state.pitch) * blend;
    }

    /**
     * Heading is the negated, normalized forward. Yaw turns about world up and pitch about the
     * turned right axis, and conjugating with the placement's rotation expresses that look in the
     * model's own frame. The translation keeps the target fixed, which is the pivot or its
     * body-transformed position, and when a body is given the result is multiplied by it on the
     * right. It throws if the forward vector has near-zero horizontal length.
     */
    public static double[] pose(double[] placement, double[] pivot, double fx, double fz, double yaw, double pitch, double[] body) {
        double length = Math.hypot(fx, fz); if (!Double.isFinite(length) || length < 1e-3) throw new IllegalArgumentException("invalid vehicle forward");
        double[] heading = new double[]{-fx / length, 0, -fz / length};
        double[] turn = SteeringPose.rotation(new double[]{0,1,0}, -clamp(yaw, MAX_YAW));
        double[] right = SteeringPose.cross(SteeringPose.rotate(turn, heading), new double[]{0,1,0});
        double[] look = BodyPose.multiply(SteeringPose.rotation(right, clamp(pitch, MAX_PITCH)), turn);
        double[] rotation = placement.clone(); rotation[3] = rotation[7] = rotation[11] = 0.0;
        double[] out = BodyPose.multiply(BodyPose.multiply(BodyPose.inverse(rotation), look), rotation);
        double[] target = body == null ? pivot : BodyPose.point(body, pivot), origin = SteeringPose.sub(target, SteeringPose.rotate(out, target));
        out[3] = origin[0]; out[7] = origin[1]; out[11] = origin[2]; return body == null ? out : BodyPose.multiply(out, body);
    }
}
