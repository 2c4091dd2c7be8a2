/*
 * Connects the viewpoint.* camera classes to vehicle camera motion, reaching all game and camera
 * types by reflection. initialize resolves classes, fields and methods once, and turns on each
 * feature only if its probe succeeds. Per frame, followFill or followSnapshot compute the vehicle
 * heading, can steer the global look yaw, and store per-frame motion in FRAMES. beginDraw,
 * applyDirection, applyArguments and endDraw then read that motion while drawing to rotate the
 * view direction and shift the eye. Nothing applies unless setMotion keeps an active target fresh
 * within 750 ms, and a hook that throws clears its own enable flag so later calls skip it.
 */
package norvelix.camera;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.WeakHashMap;

import me.zed_0xff.zombie_buddy.Exposer;

/**
 * Lua sees this class under the name in the annotation. All state is static, and the private
 * constructor keeps it from being instantiated.
 */
@Exposer.LuaClass(name = "NorveLixViewpoint")
public final class CameraBridge {
    /**
     * Freshness limit of 750 ms. A Target or Direction older than this counts as stale, so effects
     * stop soon after setMotion calls stop.
     */
    private static final long MAX_AGE_NANOS = 750_000_000L;
    private static final MotionResponse RESPONSE = new MotionResponse();
    private static final HeadingFollower FOLLOWER = new HeadingFollower();
    private static final LateralResponse LATERAL = new LateralResponse();
    /**
     * Last heading result from followArguments. Only its active flag and timestamp are kept, and
     * applyArguments requires it to be active and fresh.
     */
    private static volatile CameraBridge.Direction direction = new CameraBridge.Direction(0.0F, 0.0F, false, 0L);
    /**
     * Latest motion request from setMotion. It is replaced whole rather than mutated, so
     * unsynchronized readers see a consistent pair.
     */
    private static volatile CameraBridge.Target target = new CameraBridge.Target(0.0F, false, 0L);
    /**
     * These three flags are volatile because getStatus and isReady read them without taking the
     * class lock.
     */
    private static volatile boolean ready;
    private static volatile boolean failed;
    private static volatile boolean hookSeen;
    /**
     * Set by prepare. Without it, initializeWhenLoaded never retries.
     */
    private static boolean prepared;
    /**
     * Feature flags set by the probes in initialize. A flag can later be cleared when its hook
     * throws, and it is never set back to true.
     */
    private static boolean snapshotHook;
    private static boolean frameHook;
    private static boolean eyeHook;
    private static boolean drawHook;
    private static boolean impactHook;
    /**
     * Starts true and is cleared only when the camera part of collision throws.
     */
    private static boolean collisionCamera = true;
    private static boolean waitingSeen;
    private static boolean serverSkipped;
    private static long nextInitialization;
    /**
     * Reflective handles resolved once in initialize. They stay null when their probe fails, and
     * the feature flags guard their use.
     */
    private static Field onCamera;
    private static Field thirdPerson;
    private static Field lookYaw;
    private static Field vectorX;
    private static Field vectorZ;
    private static Method freeCentre;
    private static Method getVehicle;
    private static Method getDriver;
    private static Method getForward;
    /**
     * One Vector3f reused by every followArguments call. getForwardVector fills it, then its x and
     * z are read back immediately.
     */
    private static Object forwardVector;
    private static boolean followSeen;
    private static boolean syncSeen;
    private static boolean crashSeen;
    private static boolean pedestrianSeen;
    private static Method getSpeed;
    private static Method isLocalPlayer;
    private static Method isDead;
    private static Method getId;
    private static Class<?> playerType;
    /**
     * Bounded queue of pending pedestrian reports, drained by pollPedestrianImpact.
     */
    private static final ArrayDeque<String> pedestrianReports = new ArrayDeque<String>();
    private static long lastPedestrianReport;
    private static Field drawerFrame;
    private static Field eyeLean;
    /**
     * Cleared to null when renderBlend throws, which turns render interpolation off for the rest
     * of the session.
     */
    private static Object renderClock;
    private static Field renderClockNanos;
    private static Object renderBlendToggle;
    private static Method renderBlendEnabled;
    private static Field frameLastSimNanos;
    private static Field frameSimNanos;
    private static Field frameLostNanos;
    /**
     * Per-frame motion keyed by the frame object. Weak keys let discarded frames drop their
     * entries.
     */
    private static final WeakHashMap<Object, CameraBridge.FrameMotion> FRAMES = new WeakHashMap<>();
    /**
     * Per-thread draw context that lives from beginDraw to endDraw. applyDirection stores the
     * corrected yaw here for applyArguments.
     */
    private static final ThreadLocal<CameraBridge.Draw> DRAW = new ThreadLocal<>();
    /**
     * Vehicle whose smoothing state is current. Impacts and stored motion apply only when they
     * refer to this same vehicle.
     */
    private static Object trackedVehicle;
    private static long lastHit;
    /**
     * Heading from the most recent fill. applyDirection corrects the yaw by the gap between the
     * interpolated frame heading and this value.
     */
    private static float latestHeading;

    /**
     * Only allows deferred initialization later in initializeWhenLoaded; nothing is resolved here.
     */
    public static synchronized void prepare(String version) {
        prepared = true;
    }

    // Retries initialization at most once per second until Viewpoint has loaded.
    private static synchronized void initializeWhenLoaded() {
        // Stops retrying for good once initialize succeeds, disables the bridge or detects a
        // server. prepare must have run first.
        if (!ready && !failed && !serverSkipped && prepared) {
            long now = System.nanoTime();
            if (now >= nextInitialization) {
                nextInitialization = now + 1_000_000_000L;
                initialize(null);
            }
        }
    }

    /**
     * Not synchronized: writing to the volatile target is a single reference assignment. A
     * non-finite velocity forces the target inactive, which blocks every effect.
     */
    public static void setMotion(float velocity, boolean active) {
        initializeWhenLoaded();
        if (!Float.isFinite(velocity)) {
            active = false;
        }

        target = new CameraBridge.Target(velocity, active, System.nanoTime());
    }

    /**
     * Drops all smoothing state and per-frame motion. configure and disable call it so that no old
     * motion carries over.
     */
    public static synchronized void clear() {
        SteeringHands.clear();
        target = new CameraBridge.Target(0.0F, false, 0L);
        direction = new CameraBridge.Direction(0.0F, 0.0F, false, 0L);
        FOLLOWER.reset();
        RESPONSE.reset();
        LATERAL.reset();
        FRAMES.clear();
        trackedVehicle = null;
        lastHit = 0L;
    }

    /**
     * Order of checks: failure wins over not ready, and not ready wins over the hook state.
     */
    public static String getStatus() {
        if (failed) {
            return "disabled: incompatible Viewpoint or hook failure";
        } else if (!ready) {
            return "not initialized";
        } else if (frameHook || snapshotHook) {
            return hookSeen ? "camera hook active" : "ready; awaiting camera hook";
        } else {
            return "ready; camera frame hook unavailable";
        }
    }

    public static boolean isReady() {
        return ready && !failed;
    }

    /**
     * Replaces the settings object whole, then clears every responder so new percentages start
     * from rest.
     */
    public static synchronized void configure(boolean enabled, boolean follow, boolean accelerationEnabled, boolean brakingEnabled, boolean impactsEnabled, boolean corneringEnabled, boolean pitchEnabled, float accelerationPercentage, float brakingPercentage, float impactPercentage, float corneringPercentage, float maximumPitchPercentage, float centreSpeedPercentage) {
        CameraSettings.current = new CameraSettings(follow, enabled, accelerationEnabled, brakingEnabled, impactsEnabled, corneringEnabled, pitchEnabled, accelerationPercentage, brakingPercentage, impactPercentage, corneringPercentage, maximumPitchPercentage, centreSpeedPercentage);
        clear();
    }

    /**
     * Does nothing once ready, failed or serverSkipped is set. Missing camera classes leave all
     * three unset, so initializeWhenLoaded can try again.
     */
    public static synchronized void initialize(String version) {
        if (!ready && !failed && !serverSkipped) {
            ClassLoader loader = CameraBridge.class.getClassLoader();

            try {
                // Runs first: on a server, serverSkipped is set permanently and no hooks are ever
                // resolved.
                Field server = type(loader, "zombie.network.GameServer").getField("server");
                if (server.getBoolean(null)) {
                    serverSkipped = true;
                    return;
                }

                // Only checks that the class exists. ClassNotFoundException means the camera
                // classes are not loaded yet, so the method returns quietly, logging only the
                // first time.
                type(loader, "viewpoint.input.Camera");
            } catch (ClassNotFoundException e) {
                if (!waitingSeen) {
                    waitingSeen = true;
                    System.out.println("[NorveLixCamera] waiting for Viewpoint Java classes.");
                }

                return;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
                disable(e);
                return;
            }

            // Probes chain through && operators. If this one fails, frameHook, snapshotHook,
            // eyeHook and drawHook all stay false.
            boolean vehicleViewAvailable = probe("vehicle camera API", () -> {
                type(loader, "viewpoint.core.Frame");
                Class<?> character = type(loader, "zombie.characters.IsoGameCharacter");
                Class<?> vehicle = type(loader, "zombie.vehicles.BaseVehicle");
                Class<?> vector = type(loader, "org.joml.Vector3f");
                thirdPerson = type(loader, "viewpoint.core.View").getField("thirdPerson");
                lookYaw = type(loader, "viewpoint.input.Look").getField("yaw");
                freeCentre = type(loader, "viewpoint.input.FreeCam").getMethod("centre");
                getVehicle = character.getMethod("getVehicle");
                playerType = type(loader, "zombie.characters.IsoPlayer");
                isLocalPlayer = playerType.getMethod("isLocalPlayer");
                isDead = character.getMethod("isDead");
                getForward = vehicle.getMethod("getForwardVector", vector);
                getSpeed = vehicle.getMethod("getCurrentSpeedKmHour");
                forwardVector = vector.getConstructor().newInstance();
                vectorX = vector.getField("x");
                vectorZ = vector.getField("z");
            });
            frameHook = vehicleViewAvailable && probe("FrameFill.fill", () -> {
                checkFrameMethod(loader, false);
            });
            // The snapshot hook is tried only when the fill hook is missing, so at most one of the
            // two is ever enabled.
            snapshotHook = vehicleViewAvailable && !frameHook && probe("FP.snapshot", () -> {
                checkFrameMethod(loader, true);
            });
            boolean renderContextAvailable = (frameHook || snapshotHook)
                    && probe("camera render context", () -> onCamera = type(loader, "viewpoint.core.Frame").getField("onCamera"));
            eyeHook = renderContextAvailable && probe("camera position", () -> {
                Class<?> frame = type(loader, "viewpoint.core.Frame");
                type(loader, "viewpoint.input.Camera").getDeclaredMethod("eye", frame, Float.TYPE, float[].class);
            });
            drawHook = renderContextAvailable && probe("camera direction", () -> {
                Class<?> drawer = type(loader, "viewpoint.SceneDrawer");
                drawer.getDeclaredMethod("drawFrame");
                drawerFrame = drawer.getDeclaredField("frame");
                drawerFrame.setAccessible(true);
                type(loader, "viewpoint.input.Camera").getDeclaredMethod("direction", Float.TYPE, Float.TYPE, float[].class);
            });
            // Optional. eyeLean stays null on failure, and applyArguments then skips the lean
            // pivot correction.
            if (eyeHook) {
                probe("camera eye lean correction", () -> eyeLean = type(loader, "viewpoint.core.Frame").getField("eyeLean"));
            }

            // renderClock is assigned last, so a probe that fails partway leaves it null and
            // renderBlend falls back to 1.
            if (drawHook && frameHook) {
                probe("render interpolation", () -> {
                    Class<?> frame = type(loader, "viewpoint.core.Frame");
                    Class<?> clock = type(loader, "viewpoint.render.RenderClock");
                    Field onRender = clock.getDeclaredField("ON_RENDER");
                    onRender.setAccessible(true);
                    renderClockNanos = clock.getDeclaredField("renderNanos");
                    renderClockNanos.setAccessible(true);
                    renderBlendToggle = clock.getField("BLEND").get(null);
                    renderBlendEnabled = renderBlendToggle.getClass().getMethod("get");
                    frameLastSimNanos = frame.getField("lastSimNanos");
                    frameSimNanos = frame.getField("simNanos");
                    frameLostNanos = frame.getField("lostNanos");
                    renderClock = onRender.get(null);
                });
            }

            // Independent of the camera hooks. It only needs the driver and id getters used by
            // reportPedestrian and receiveImpact.
            impactHook = probe("vehicle impact relay", () -> {
                Class<?> vehicle = type(loader, "zombie.vehicles.BaseVehicle");
                getDriver = vehicle.getMethod("getDriver");
                getId = vehicle.getMethod("getId");
            });
            // The results of these two probes are ignored; ready is set either way.
            probe("steering and body initialization", SteeringHands::initialize);
            probe("head look initialization", HeadLook::initialize);
            // Set even when every optional probe failed; getStatus then reports that the frame
            // hook is unavailable.
            ready = true;
            System.out.println("[NorveLixCamera] bridge ready; FrameFill.fill=" + frameHook + ", FP.snapshot=" + snapshotHook + ", camera position=" + eyeHook + ", camera direction=" + drawHook);
        }
    }

    // Verifies that the hooked Viewpoint method exists as a static void method.
    private static void checkFrameMethod(ClassLoader loader, boolean legacy) throws ReflectiveOperationException {
        Class<?> frame = type(loader, "viewpoint.core.Frame");
        Class<?> cell = type(loader, "zombie.iso.IsoCell");
        Class<?> character = type(loader, "zombie.characters.IsoGameCharacter");
        // The legacy method takes 4 parameters and the fill method takes 7. These counts match the
        // array lengths checked in followSnapshot and followFill.
        Method method = legacy ? type(loader, "viewpoint.FP").getDeclaredMethod("snapshot", frame, cell, character, Integer.TYPE)
                : type(loader, "viewpoint.FrameFill").getDeclaredMethod("fill", frame, Long.TYPE, frame, cell, character, Integer.TYPE, Boolean.TYPE);
        // A method that is not static or returns a value counts as missing, so probe logs it and
        // the hook stays off.
        if (method.getReturnType() != Void.TYPE || !Modifier.isStatic(method.getModifiers())) {
            throw new NoSuchMethodException(method.toString());
        }
    }

    /**
     * Snapshot arguments pass through unchanged as frame, cell, character, int. With no fifth
     * element there is no previous motion, so the previous heading equals the current one.
     */
    public static synchronized void followSnapshot(Object[] arguments) {
        if (ready && snapshotHook && arguments != null && arguments.length == 4) {
            followArguments(arguments);
        }
    }

    public static synchronized boolean hasFrameHook() {
        return ready && (frameHook || snapshotHook);
    }

    /**
     * Passing false loads the class without running its static initializers.
     */
    private static Class<?> type(ClassLoader loader, String name) throws ClassNotFoundException {
        return Class.forName(name, false, loader);
    }

    /**
     * Turns reflective, linkage and runtime failures into a logged false, so one missing feature
     * never aborts initialize.
     */
    private static boolean probe(String feature, ApiProbe probe) {
        try {
            probe.check();
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            System.out.println("[NorveLixCamera] skipped " + feature + ": " + e);
            return false;
        }
    }

    /**
     * Receives the seven fill arguments. A layout other than seven elements ending in a Boolean
     * turns the fill hook off permanently.
     */
    public static synchronized void followFill(Object[] arguments) {
        if (ready && !failed && frameHook) {
            if (arguments != null && arguments.length == 7 && arguments[6] instanceof Boolean) {
                // Calls whose last flag is true are ignored entirely, and FRAMES is left untouched
                // for that frame.
                if (Boolean.TRUE.equals(arguments[6])) {
                    return;
                }

                // Passes the previous frame's motion along so its heading can be interpolated.
                CameraBridge.FrameMotion motion = arguments[2] == null ? null : FRAMES.get(arguments[2]);
                // Repacks into the five-element layout followArguments expects: frame, cell,
                // character, int, and the previous motion. The long and the previous frame serve
                // only the lookup above.
                followArguments(new Object[]{arguments[0], arguments[3], arguments[4], arguments[5], motion});
            } else {
                frameHook = false;
            }
        }
    }

    /**
     * Per-frame core. It checks that the effect applies, normalizes the vehicle's horizontal
     * forward vector into a heading, steps the follower and responders, and records FrameMotion
     * for the draw hooks.
     */
    private static void followArguments(Object[] arguments) {
        if (ready && !failed) {
            try {
                if (arguments == null || arguments.length != 5 && arguments.length != 4) {
                    throw new IllegalStateException("FrameFill adapter argument mismatch");
                }

                long now = System.nanoTime();
                CameraBridge.Target currentTarget = target;
                Object player = arguments[2];
                Object vehicle = player == null ? null : getVehicle.invoke(player);
                // Same freshness test as effectActive. It also requires first-person view, no
                // free-cam centre, and a living local IsoPlayer inside a vehicle.
                boolean applicable = CameraSettings.current.enabled
                        && currentTarget.active
                        && now >= currentTarget.received
                        && now - currentTarget.received <= MAX_AGE_NANOS
                        && !thirdPerson.getBoolean(null)
                        && freeCentre.invoke(null) == null
                        && vehicle != null
                        && playerType.isInstance(player)
                        && (Boolean) isLocalPlayer.invoke(player)
                        && !(Boolean) isDead.invoke(player);
                // Removes the old entry first, so a frame that fails any check has no motion and
                // the draw and eye hooks leave it unchanged.
                FRAMES.remove(arguments[0]);
                if (!applicable) {
                    resetVehicle(now);
                    return;
                }

                getForward.invoke(vehicle, forwardVector);
                float forwardX = vectorX.getFloat(forwardVector);
                float forwardZ = vectorZ.getFloat(forwardVector);
                double length = Math.hypot(forwardX, forwardZ);
                // A near-vertical or degenerate forward vector, with horizontal length under 0.001
                // or non-finite, resets instead of dividing by almost zero.
                if (Double.isFinite(length) && !(length < 1.0E-3D)) {
                    float headingX = forwardX / (float)length;
                    float headingZ = forwardZ / (float)length;
                    // Heading in radians from atan2(z, x). For example, a forward vector of (0, 2)
                    // normalizes to (0, 1) and gives π/2.
                    float heading = (float)Math.atan2(headingZ, headingX);
                    float currentYaw = lookYaw.getFloat(null);
                    // In follow mode the stepped yaw is written back to the global Look.yaw, so
                    // mouse look stays relative to the vehicle.
                    if (CameraSettings.current.follow) {
                        lookYaw.setFloat(null, FOLLOWER.step(vehicle, heading, currentYaw, now));
                    } else {
                        FOLLOWER.reset();
                    }

                    // Switching vehicles restarts the motion and lateral responders and the hit
                    // debounce, so motion from the previous vehicle is not carried over.
                    if (trackedVehicle != vehicle) {
                        RESPONSE.reset();
                        LATERAL.reset();
                        lastHit = 0L;
                    }

                    trackedVehicle = vehicle;
                    latestHeading = heading;
                    float speed = ((Number)getSpeed.invoke(vehicle)).floatValue();
                    float offset = RESPONSE.step(vehicle, speed, now);
                    float side = LATERAL.step(vehicle, speed, heading, now);
                    direction = new CameraBridge.Direction(headingX, headingZ, true, now);
                    CameraBridge.FrameMotion previous = arguments.length == 5 && arguments[4] instanceof CameraBridge.FrameMotion ? (CameraBridge.FrameMotion)arguments[4] : null;
                    // A previous heading from a different vehicle is ignored, so interpolation
                    // never sweeps between two vehicles.
                    float previousHeading = previous != null && previous.vehicle == vehicle ? previous.heading : heading;
                    FRAMES.put(arguments[0], new CameraBridge.FrameMotion(headingX, headingZ, heading, offset, RESPONSE.pitchRadians(), side, vehicle, previousHeading));
                    if (!followSeen) {
                        followSeen = true;
                        System.out.println("[NorveLixCamera] vehicle heading hook active; relative mouse look preserved.");
                    }

                    return;
                }

                resetVehicle(now);
                return;
            } catch (Throwable e) {
                frameHook = false;
                snapshotHook = false;
                FRAMES.clear();
                resetVehicle(System.nanoTime());
                System.out.println("[NorveLixCamera] skipped followArguments: " + e);
            }
        }
    }

    /**
     * Stamps the inactive direction with the current time and drops the tracked vehicle, so later
     * impacts find no match.
     */
    private static void resetVehicle(long now) {
        direction = new CameraBridge.Direction(0.0F, 0.0F, false, now);
        FOLLOWER.reset();
        RESPONSE.reset();
        LATERAL.reset();
        trackedVehicle = null;
        lastHit = 0L;
    }

    /**
     * Clears first so a Draw left from an earlier frame on this thread cannot leak through. The
     * stored motion may be null, and then applyDirection does nothing.
     */
    public static synchronized void beginDraw(Object drawer) {
        DRAW.remove();
        if (ready && !failed && drawHook) {
            try {
                Object frame = drawerFrame.get(drawer);
                DRAW.set(new CameraBridge.Draw(frame, FRAMES.get(frame)));
            } catch (Throwable e) {
                drawHook = false;
                System.out.println("[NorveLixCamera] skipped beginDraw: " + e);
            }

        }
    }

    /**
     * Needs no lock because DRAW is thread-local.
     */
    public static void endDraw() {
        DRAW.remove();
    }

    /**
     * Receives the Camera.direction arguments: a yaw, the pitch, and the output float[3]. It
     * overwrites the vector using the corrected yaw and the original pitch.
     */
    public static synchronized void applyDirection(Object[] arguments) {
        CameraBridge.Draw draw = DRAW.get();
        if (ready && !failed && drawHook && draw != null && draw.motion != null) {
            try {
                // When the effect is off or the motion belongs to another vehicle, the direction
                // is left as the camera computed it.
                if (!effectActive(draw.frame) || draw.motion.vehicle != trackedVehicle) {
                    return;
                }

                if (arguments.length != 3 || !(arguments[2] instanceof float[])) {
                    throw new IllegalStateException("Camera.direction mismatch");
                }

                float pitch = ((Number)arguments[1]).floatValue();
                float[] direction = (float[])arguments[2];
                if (direction.length < 3 || !Float.isFinite(pitch)) {
                    return;
                }

                float blend = renderBlend(draw.frame);
                float frameHeading = interpolatedHeading(draw.motion.heading, draw.motion.previousHeading, blend);
                // lookYaw already followed the newest heading, so this shifts it back to the
                // render-time heading. For example, frame heading 0.9 against latest 1.0 gives a
                // correction of -0.1.
                float correction = CameraSettings.current.follow ? HeadingFollower.wrap(frameHeading - latestHeading) : 0.0F;
                float yaw = HeadingFollower.wrap(lookYaw.getFloat(null) + correction);
                if (Float.isFinite(yaw)) {
                    float cosPitch = (float)Math.cos(pitch);
                    // Unit vector from yaw and pitch. Yaw 0 with pitch 0 gives (-1, 0, 0).
                    direction[0] = -((float)Math.cos(yaw)) * cosPitch;
                    direction[1] = (float)Math.sin(pitch);
                    direction[2] = -((float)Math.sin(yaw)) * cosPitch;
                    HeadRay.rotate(direction, draw.motion.x, draw.motion.z, draw.motion.pitch);
                    // Stored for applyArguments, which moves the eye lean pivot to match this yaw.
                    draw.yaw = yaw;
                    draw.corrected = true;
                    if (!syncSeen) {
                        syncSeen = true;
                        System.out.println("[NorveLixCamera] frame synchronization active.");
                    }

                    return;
                }
            } catch (Throwable e) {
                drawHook = false;
                System.out.println("[NorveLixCamera] skipped applyDirection: " + e);
            }

        }
    }

    /**
     * Freshness and settings test shared by both draw hooks. It also requires the frame's onCamera
     * flag to be off and first-person view.
     */
    private static boolean effectActive(Object frame) throws Exception {
        long now = System.nanoTime();
        CameraBridge.Target currentTarget = target;
        return CameraSettings.current.enabled
                && currentTarget.active
                && now >= currentTarget.received
                && now - currentTarget.received <= MAX_AGE_NANOS
                && !onCamera.getBoolean(frame)
                && !thirdPerson.getBoolean(null);
    }

    /**
     * Blend 1 gives the current heading and blend 0 moves back the full wrapped difference. Before
     * wrapping, current 1.0, previous 0.6 and blend 0.25 give 1.0 - 0.4 × 0.75 = 0.7. Any
     * non-finite input returns current unchanged.
     */
    static float interpolatedHeading(float current, float previous, float blend) {
        if (!Float.isFinite(current) || !Float.isFinite(previous) || !Float.isFinite(blend)) {
            return current;
        }

        return HeadingFollower.wrap(current + HeadingFollower.wrap(previous - current) * (1.0F - blend));
    }

    // Fraction of the current simulation step that the render clock has reached.
    private static float renderBlend(Object frame) {
        // Falls back to 1, meaning no interpolation, when the clock is missing, the blend toggle
        // is off, or the timestamps cannot form a step.
        if (renderClock == null) {
            return 1.0F;
        }

        try {
            if (!Boolean.TRUE.equals(renderBlendEnabled.invoke(renderBlendToggle))) {
                return 1.0F;
            }

            long lost = frameLostNanos.getLong(frame);
            // The same lost offset is added to both simulation timestamps before they are compared
            // with the render clock.
            long lastStart = frameLastSimNanos.getLong(frame) + lost;
            long current = frameSimNanos.getLong(frame) + lost;
            long render = renderClockNanos.getLong(renderClock);
            // For example, lastStart 100, current 200 and render 150 give (150 - 100) / (200 -
            // 100) = 0.5.
            return current <= lastStart || render <= 0L ? 1.0F : (float)(render - lastStart) / (float)(current - lastStart);
        } catch (ReflectiveOperationException | RuntimeException e) {
            renderClock = null;
            System.out.println("[NorveLixCamera] skipped render interpolation: " + e);
            return 1.0F;
        }
    }

    /**
     * Three independent stages: body collision for the steering hands, a pedestrian report, and a
     * camera impulse for the tracked vehicle when impacts are enabled.
     */
    public static synchronized void collision(Object vehicle, Object[] arguments, boolean hittingCharacter, float strength) {
        if (ready && !failed) {
            SteeringHands.bodyCollision(vehicle, arguments, hittingCharacter, strength);
        }

        if (ready && !failed && impactHook && (frameHook || snapshotHook) && hittingCharacter) {
            reportPedestrian(vehicle, strength);
        }

        if (ready && !failed && (frameHook || snapshotHook) && collisionCamera && vehicle == trackedVehicle && target.active && CameraSettings.current.enabled && CameraSettings.current.impacts != 0.0F) {
            try {
                long now = System.nanoTime();
                if (now - target.received > MAX_AGE_NANOS) {
                    return;
                }

                float safeImpulse;
                if (hittingCharacter) {
                    // Hits closer together than 150 ms are ignored to debounce repeated contact
                    // with the same pedestrian.
                    if (!Float.isFinite(strength) || strength <= 0.0F || now - lastHit < 150_000_000L) {
                        return;
                    }

                    float speed = ((Number)getSpeed.invoke(vehicle)).floatValue();
                    // Sign follows the speed and the size is capped at 0.045. A speed of 20 gives
                    // 0.03, and a speed of 40 is capped at 0.045.
                    safeImpulse = Math.signum(speed) * Math.min(0.045F, Math.abs(speed) * 0.0015F);
                    lastHit = now;
                } else {
                    // Crash arguments are a speed and a frontal flag; any other layout is ignored.
                    if (arguments.length != 2 || !(arguments[0] instanceof Number) || !(arguments[1] instanceof Boolean)) {
                        return;
                    }

                    float speed = ((Number)arguments[0]).floatValue();
                    boolean frontal = (Boolean)arguments[1];
                    // Frontal crashes push positive. A speed of 15 gives 15 / 3 × 0.016 = 0.08,
                    // and a speed of 30 gives 0.16, capped at 0.13.
                    safeImpulse = (frontal ? 1.0F : -1.0F) * Math.min(0.13F, Math.abs(speed) / 3.0F * 0.016F);
                }

                if (hittingCharacter) {
                    RESPONSE.impact(safeImpulse);
                } else {
                    RESPONSE.fixedImpact(safeImpulse);
                }

                // Each impact kind is logged once, on its first nonzero impulse.
                if (Float.isFinite(safeImpulse) && Math.abs(safeImpulse) > 0.0F) {
                    if (hittingCharacter && !pedestrianSeen) {
                        pedestrianSeen = true;
                        System.out.println("[NorveLixCamera] character impact hook active.");
                    }

                    if (!hittingCharacter && !crashSeen) {
                        crashSeen = true;
                        System.out.println("[NorveLixCamera] crash impact hook active.");
                    }
                }

            } catch (Throwable e) {
                collisionCamera = false;
                System.out.println("[NorveLixCamera] skipped collision: " + e);
            }
        }
    }

    // Queues "vehicleId:impulse" entries for the local driver's pedestrian hits, keeping at most 16.
    private static void reportPedestrian(Object vehicle, float strength) {
        try {
            if (!Float.isFinite(strength) || strength <= 0.0F) {
                return;
            }

            Object driver = getDriver.invoke(vehicle);
            if (!playerType.isInstance(driver) || !Boolean.TRUE.equals(isLocalPlayer.invoke(driver))) {
                return;
            }

            long now = System.nanoTime();
            // Has its own 150 ms debounce, separate from lastHit, so reports keep coming even when
            // the camera impulse is not applied.
            if (now - lastPedestrianReport < 150_000_000L) {
                return;
            }

            float speed = ((Number)getSpeed.invoke(vehicle)).floatValue();
            if (!Float.isFinite(speed) || Math.abs(speed) < 0.5F) {
                return;
            }

            // Same formula as the local character impulse. An entry looks like id:impulse, for
            // example 42:0.03 for vehicle 42 at speed 20.
            float safeImpulse = Math.signum(speed) * Math.min(0.045F, Math.abs(speed) * 0.0015F);
            int id = ((Number)getId.invoke(vehicle)).intValue();
            // When the queue is full, the oldest entry is dropped so the newest always fits.
            if (pedestrianReports.size() >= 16) {
                pedestrianReports.removeFirst();
            }

            pedestrianReports.addLast(id + ":" + Float.toString(safeImpulse));
            lastPedestrianReport = now;
        } catch (Throwable e) {
        }

    }

    /**
     * Returns null once the queue is empty.
     */
    public static synchronized String pollPedestrianImpact() {
        return pedestrianReports.pollFirst();
    }

    /**
     * Applies a relayed impulse only to the vehicle currently tracked, matched by id, and only
     * while the target is fresh.
     */
    public static synchronized void receiveImpact(int vehicleId, float impulse, boolean fixed) {
        if (ready && !failed) {
            SteeringHands.receiveBodyImpact(vehicleId, impulse, fixed);
        }

        if (ready && !failed && impactHook && trackedVehicle != null && Float.isFinite(impulse) && CameraSettings.current.enabled && CameraSettings.current.impacts != 0.0F) {
            try {
                long now = System.nanoTime();
                if (!target.active || now < target.received || now - target.received > MAX_AGE_NANOS || ((Number)getId.invoke(trackedVehicle)).intValue() != vehicleId) {
                    return;
                }

                // Clamped to ±0.13, the same cap as local crashes. For example, 0.2 becomes 0.13.
                float safe = Math.max(-0.13F, Math.min(0.13F, impulse));
                if (fixed) {
                    RESPONSE.fixedImpact(safe);
                } else {
                    RESPONSE.impact(safe);
                }

            } catch (Throwable e) {
                impactHook = false;
                System.out.println("[NorveLixCamera] skipped receiveImpact: " + e);
            }
        }
    }

    /**
     * Receives the Camera.eye arguments: frame, yaw and the output float[3]. It shifts the eye
     * along the stored heading when the effect is active.
     */
    public static synchronized void applyArguments(Object[] arguments) {
        if (ready && !failed && eyeHook) {
            try {
                if (arguments == null || arguments.length != 3 || !(arguments[1] instanceof Number) || !(arguments[2] instanceof float[])) {
                    throw new IllegalStateException("Camera.eye signature mismatch");
                }

                Object frame = arguments[0];
                float yaw = ((Number)arguments[1]).floatValue();
                float[] eye = (float[])arguments[2];
                if (eye.length < 3 || !Float.isFinite(yaw)) {
                    throw new IllegalStateException("invalid camera output");
                }

                if (!hookSeen) {
                    hookSeen = true;
                    System.out.println("[NorveLixCamera] camera hook received first call.");
                }

                long now = System.nanoTime();
                CameraBridge.FrameMotion motion = FRAMES.get(frame);
                CameraBridge.Direction currentDirection = direction;
                // Needs the frame's stored motion for the tracked vehicle and a fresh active
                // direction from followArguments.
                boolean active = effectActive(frame)
                        && motion != null
                        && motion.vehicle == trackedVehicle
                        && currentDirection.active
                        && now >= currentDirection.received
                        && now - currentDirection.received <= MAX_AGE_NANOS;
                if (active) {
                    float offset = motion.offset;
                    CameraBridge.Draw draw = DRAW.get();
                    // Moves the eye lean pivot to match the yaw corrected in applyDirection.
                    if (draw != null && draw.frame == frame && draw.corrected && eyeLean != null) {
                        float scale = 0.12F + eyeLean.getFloat(frame);
                        // When the eye yaw equals the yaw applyDirection used, both terms cancel
                        // and the eye does not move.
                        eye[0] += ((float)Math.cos(yaw) - (float)Math.cos(draw.yaw)) * scale;
                        eye[2] += ((float)Math.sin(yaw) - (float)Math.sin(draw.yaw)) * scale;
                    }

                    // offset moves the eye back along the heading, and side moves it
                    // perpendicular. Heading (1, 0) with offset 0.1 and side 0.05 gives (-0.1,
                    // 0.05).
                    float lateralX = -motion.x * offset - motion.z * motion.side;
                    float lateralZ = -motion.z * offset + motion.x * motion.side;
                    if (Float.isFinite(eye[0]) && Float.isFinite(eye[2])) {
                        eye[0] += lateralX;
                        eye[2] += lateralZ;
                    }

                    return;
                }
            } catch (Throwable e) {
                eyeHook = false;
                System.out.println("[NorveLixCamera] skipped applyArguments: " + e);
            }

        }
    }

    /**
     * Permanent: failed blocks every hook and stops initialize from retrying. The message is
     * logged only the first time.
     */
    private static void disable(Throwable cause) {
        if (!failed) {
            System.out.println("[NorveLixCamera] disabled: " + cause);
        }

        failed = true;
        ready = false;
        clear();
        RESPONSE.reset();
        FOLLOWER.reset();
        direction = new CameraBridge.Direction(0.0F, 0.0F, false, 0L);
    }

    private CameraBridge() {
    }

    /**
     * Probe body for one feature. Throwing means the feature is unavailable.
     */
    @FunctionalInterface
    private interface ApiProbe {
        void check() throws ReflectiveOperationException;
    }

    /**
     * Per-frame record: unit heading x and z, heading in radians, the responder outputs, the
     * owning vehicle and the previous frame's heading.
     */
    private static final class FrameMotion {
        final float x;
        final float z;
        final float heading;
        final float offset;
        final float pitch;
        final float side;
        final Object vehicle;
        final float previousHeading;

        FrameMotion(float x, float z, float heading, float offset, float pitch, float side, Object vehicle, float previousHeading) {
            this.x = x;
            this.z = z;
            this.heading = heading;
            this.offset = offset;
            this.pitch = pitch;
            this.side = side;
            this.vehicle = vehicle;
            this.previousHeading = previousHeading;
        }
    }

    /**
     * Only the active flag and timestamp are stored; the x and z arguments are not kept.
     */
    private static final class Direction {
        final boolean active;
        final long received;

        Direction(float x, float z, boolean active, long received) {
            this.active = active;
            this.received = received;
        }
    }

    /**
     * Created by beginDraw. yaw and corrected are written by applyDirection and read by
     * applyArguments on the same thread.
     */
    private static final class Draw {
        final Object frame;
        final CameraBridge.FrameMotion motion;
        float yaw;
        boolean corrected;

        Draw(Object frame, CameraBridge.FrameMotion motion) {
            this.frame = frame;
            this.motion = motion;
        }
    }

    /**
     * Only the active flag and timestamp are stored; the velocity argument is not kept.
     */
    private static final class Target {
        final boolean active;
        final long received;

        Target(float velocity, boolean active, long received) {
            this.active = active;
            this.received = received;
        }
    }
}
