// The example: plays the host of the mod (the loader ZombieBuddy, the game with its Lua, and Viewpoint) through the
// stand-ins in stubs/. It loads the mod, seats a driver and a passenger, drives a car for about four seconds and
// prints what the mod did. Its static methods are the host's part; the tests use them too.
package example;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Locale;

import me.zed_0xff.zombie_buddy.Patch;
import norvelix.camera.CameraBridge;
import norvelix.camera.HeadLook;
import norvelix.camera.Patch_CameraDirection;
import norvelix.camera.Patch_CameraEye;
import norvelix.camera.Patch_Crash;
import norvelix.camera.Patch_DrawFrame;
import norvelix.camera.Patch_FrameFill;
import norvelix.camera.Patch_HitCharacter;
import norvelix.camera.Patch_IgnitionKey;
import norvelix.camera.Patch_LookBehind;
import norvelix.camera.Patch_LookTurn;
import norvelix.camera.Patch_Snapshot;
import norvelix.camera.Patch_StartEngine;
import norvelix.camera.Patch_SteeringCapture;
import norvelix.camera.SteeringHands;
import viewpoint.FP;
import viewpoint.FrameFill;
import viewpoint.SceneDrawer;
import viewpoint.core.Frame;
import viewpoint.input.Camera;
import viewpoint.input.Look;
import viewpoint.models.ModelCapture;
import viewpoint.render.ModelDraws;
import zombie.characters.IsoPlayer;
import zombie.core.skinnedmodel.animation.AnimationPlayer;
import zombie.core.skinnedmodel.animation.AnimationTrack;
import zombie.core.skinnedmodel.model.Model;
import zombie.core.skinnedmodel.model.ModelInstance;
import zombie.core.skinnedmodel.model.ModelSlotRenderData;
import zombie.core.skinnedmodel.model.SkinningData;
import zombie.iso.IsoCell;
import zombie.vehicles.BaseVehicle;

public final class Drive {
    static final String[] BONES = {"Bip01_Pelvis", "Bip01_Spine", "Bip01_Spine1", "Bip01_Neck", "Bip01_Head",
            "Bip01_L_UpperArm", "Bip01_L_Forearm", "Bip01_L_Hand", "Bip01_R_UpperArm", "Bip01_R_Forearm",
            "Bip01_R_Hand", "Bip01_L_Thigh", "Bip01_L_Calf", "Bip01_R_Thigh", "Bip01_R_Calf"};
    static final int[] PARENTS = {-1, 0, 1, 2, 3, 2, 5, 6, 2, 8, 9, 0, 11, 0, 13};
    // A seated skeleton that reaches both the wheel and the lap.
    static final float[][] SEATED = {{0, .5f, 0}, {0, .6f, 0}, {0, .8f, 0}, {0, 1.1f, 0}, {0, 1.2f, 0},
            {-.2f, 1.05f, 0}, {-.25f, .8f, .15f}, {-.2f, .8f, .47f}, {.2f, 1.05f, 0}, {.25f, .8f, .15f},
            {.2f, .8f, .47f}, {-.1f, .5f, 0}, {-.1f, .5f, .45f}, {.1f, .5f, 0}, {.1f, .5f, .45f}};
    static final IsoCell CELL = new IsoCell();
    static final Frame[] FRAMES = {new Frame(), new Frame()};
    static final SceneDrawer DRAWER = new SceneDrawer();
    public static BaseVehicle car;
    public static IsoPlayer driver, passenger;
    public static Frame frame = FRAMES[0];
    public static final float[] eye = new float[3], direction = new float[3];
    static boolean legacy;
    static int tick;
    static long lastFrame;

    private Drive() {}

    /** The loader: loads the mod and calls its Main.main. */
    public static void load() {
        legacy = !present("viewpoint.FrameFill");
        norvelix.camera.Main.main(new String[0]);
    }

    /** Seats a local driver with an item in the right hand and an idle, non-local passenger in the car. */
    public static void seat(BaseVehicle vehicle) {
        car = vehicle;
        car.id = 7;
        car.keysInIgnition = true;
        driver = person(true, "Bob_IdleDriving", 0);
        passenger = person(false, "bob_satback_passengerlow", 1);
        driver.primaryHandItem = "torch";
        driver.primaryHandModel = new ModelInstance();
        driver.primaryHandModel.model = new Model();
        Look.yaw = car.angle;
    }

    static IsoPlayer person(boolean local, String track, int seat) {
        IsoPlayer person = new IsoPlayer();
        person.localPlayer = local;
        person.animationPlayer = new AnimationPlayer(new SkinningData(BONES, PARENTS));
        for (int bone = 0; bone < BONES.length; bone++) {
            AnimationPlayer.Transform t = person.animationPlayer.getModelTransformAt(bone);
            t.m03 = SEATED[bone][0];
            t.m13 = SEATED[bone][1];
            t.m23 = SEATED[bone][2];
        }
        person.animationPlayer.getMultiTrack().getTracks().add(new AnimationTrack(track, 1f));
        person.vehicle = car;
        car.seats[seat] = person;
        return person;
    }

    /**
     * One frame at 60 a second in real time: the Lua tick, Viewpoint's frame fill, the capture of both riders
     * and the draw with its camera direction and eye, each wrapped by its patch.
     */
    public static void frame() {
        long wait = lastFrame + 16_666_667L - System.nanoTime();
        if (wait > 0) sleep(wait);
        lastFrame = System.nanoTime();
        CameraBridge.setMotion(car.getCurrentSpeedKmHour(), true);
        Frame previous = FRAMES[tick & 1];
        Frame next = FRAMES[++tick & 1];
        frame = next;
        if (legacy) {
            wrap(Patch_Snapshot.class, null, () -> { FP.snapshot(next, CELL, driver, 0); return null; },
                    next, CELL, driver, 0);
        } else {
            wrap(Patch_FrameFill.class, null, () -> { FrameFill.fill(next, lastFrame, previous, CELL, driver, 0,
                    false); return null; }, next, lastFrame, previous, CELL, driver, 0, false);
        }
        for (IsoPlayer rider : new IsoPlayer[]{driver, passenger}) {
            ModelSlotRenderData slot = new ModelSlotRenderData();
            slot.inVehicle = rider.getVehicle() != null;
            ModelCapture.Pose pose = new ModelCapture.Pose();
            wrap(Patch_SteeringCapture.class, null, () -> ModelCapture.capture(next, slot, rider, false, true, pose,
                    0f, 0f, 0f, 1f), next, slot, rider, false, true, pose, 0f, 0f, 0f, 1f);
        }
        DRAWER.frame = next;
        wrap(Patch_DrawFrame.class, DRAWER, () -> {
            DRAWER.drawFrame();
            float yaw = Look.yaw, pitch = Look.pitch;
            wrap(Patch_CameraDirection.class, null, () -> { Camera.direction(yaw, pitch, direction); return null; },
                    yaw, pitch, direction);
            wrap(Patch_CameraEye.class, null, () -> { Camera.eye(next, yaw, eye); return null; }, next, yaw, eye);
            return null;
        });
    }

    public static void startEngine() {
        wrap(Patch_StartEngine.class, car, () -> { car.tryStartEngine(); return null; });
    }

    public static void keys(boolean in) {
        wrap(Patch_IgnitionKey.class, car, () -> { car.setKeysInIgnition(in); return null; }, in);
    }

    public static void crash(float speed, boolean frontal) {
        wrap(Patch_Crash.class, car, () -> { car.crash(speed, frontal); return null; }, speed, frontal);
    }

    public static float hit() {
        return (Float) wrap(Patch_HitCharacter.class, car, () -> car.hitCharacter(null), (Object) null);
    }

    public static void lookBehind() {
        wrap(Patch_LookBehind.class, null, () -> { Look.behind(); return null; });
    }

    public static void turn(float dx, float dy) {
        wrap(Patch_LookTurn.class, null, () -> { Look.turn(dx, dy); return null; }, dx, dy);
    }

    /** A rider's bone in the last frame's palette (a row-major 3x4), or null when the rider was not captured. */
    public static float[] bone(IsoPlayer rider, String name) {
        ModelDraws draws = frame.scene.models;
        SkinningData skin = rider.getAnimationPlayer().getSkinningData();
        for (int i = 0; i < draws.count; i++) {
            if (draws.instances[i].model.tag == skin) {
                int at = (draws.palette[i] + skin.boneIndices.get(name)) * 12;
                return Arrays.copyOfRange(draws.palettes, at, at + 12);
            }
        }
        return null;
    }

    public static float[] position(float[] bone) {
        return bone == null ? null : new float[]{bone[3], bone[7], bone[11]};
    }

    /** The draw flag of the driver's held item in the last frame, -1 when it was not drawn. */
    public static int heldFlag() {
        ModelDraws draws = frame.scene.models;
        for (int i = 0; i < draws.count; i++) {
            if (draws.instances[i] == driver.primaryHandModel) return draws.flags[i];
        }
        return -1;
    }

    interface Body {
        Object run() throws Throwable;
    }

    /**
     * The loader's part: calls the patch's OnEnter advice, then the stood-in method, then its OnExit advice,
     * binding the receiver, the arguments, the return value and any throwable as the annotations say.
     */
    static Object wrap(Class<?> patch, Object self, Body body, Object... args) {
        advise(patch, self, args, null, null, false);
        Object result = null;
        Throwable thrown = null;
        try {
            result = body.run();
        } catch (Throwable t) {
            thrown = t;
        }
        advise(patch, self, args, result, thrown, true);
        if (thrown instanceof RuntimeException) throw (RuntimeException) thrown;
        if (thrown != null) throw new IllegalStateException(thrown);
        return result;
    }

    private static void advise(Class<?> patch, Object self, Object[] args, Object result, Throwable thrown,
                               boolean exit) {
        for (Method method : patch.getMethods()) {
            Patch.OnExit onExit = method.getAnnotation(Patch.OnExit.class);
            boolean runs = exit ? onExit != null && (thrown == null || onExit.onThrowable().isInstance(thrown))
                    : method.isAnnotationPresent(Patch.OnEnter.class);
            if (!runs) continue;
            Parameter[] parameters = method.getParameters();
            Object[] bound = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                Parameter p = parameters[i];
                Object value = p.isAnnotationPresent(Patch.This.class) ? self
                        : p.isAnnotationPresent(Patch.AllArguments.class) ? args
                        : p.isAnnotationPresent(Patch.Return.class) ? result
                        : p.isAnnotationPresent(Patch.Thrown.class) ? thrown : null;
                // A primitive with nothing to bind takes its default, as after a throw.
                bound[i] = value == null && p.getType().isPrimitive() ? Array.get(Array.newInstance(p.getType(), 1), 0)
                        : value;
            }
            try {
                method.invoke(null, bound);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean present(String name) {
        try {
            Class.forName(name, false, Drive.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static void sleep(long nanos) {
        try {
            Thread.sleep(nanos / 1_000_000L, (int) (nanos % 1_000_000L));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String xyz(float[] v) {
        return v == null ? "-" : String.format(Locale.ROOT, "(%.3f, %.3f, %.3f)", v[0], v[1], v[2]);
    }

    /** Starts the engine, speeds up, steers through a turn while looking around, brakes, crashes, hits someone. */
    public static void main(String[] args) {
        load();
        seat(new BaseVehicle());
        String impact = null;
        for (int n = 0; n < 240; n++) {
            float t = n / 60f, dt = 1 / 60f;
            if (n == 5) startEngine();
            if (t < 1.5f) car.speedKmHour += 24f * dt;
            car.steering = t >= 1.5f && t < 2.5f ? 0.6f : 0f;
            car.wheelInfo[0].steering = car.wheelInfo[1].steering = car.steering * 0.6f;
            car.angle += car.speedKmHour / 3.6f * car.steering * 0.12f * dt;
            if (t >= 1.8f && t < 2.4f) turn(0.02f, 0f);
            if (t >= 2.6f && t < 3.1f) car.speedKmHour = Math.max(8f, car.speedKmHour - 40f * dt);
            if (n == 190) crash(car.speedKmHour, true);
            if (n == 200) {
                hit();
                impact = CameraBridge.pollPedestrianImpact();
            }
            if (n == 215) lookBehind();
            if (n == 220) keys(false);
            frame();
            if (n % 15 == 14) {
                System.out.printf(Locale.ROOT, "t=%.2fs speed=%.1f km/h yaw=%.3f eye=%s view=%s rightHand=%s"
                                + " spine1=%s passengerLeftHand=%s heldItemFlag=%d%n", t, car.speedKmHour, Look.yaw,
                        xyz(eye), xyz(direction), xyz(position(bone(driver, "Bip01_R_Hand"))),
                        xyz(position(bone(driver, "Bip01_Spine1"))),
                        xyz(position(bone(passenger, "Bip01_L_Hand"))), heldFlag());
            }
        }
        System.out.println("NorveLixViewpoint.getStatus: " + CameraBridge.getStatus());
        System.out.println("NorveLixSteering.getStatus: " + SteeringHands.getStatus());
        System.out.println("NorveLixHeadLook.getStatus: " + HeadLook.getStatus());
        System.out.println("NorveLixSteering.getBodyStatus: " + SteeringHands.getBodyStatus());
        System.out.println("NorveLixViewpoint.pollPedestrianImpact after the hit: " + impact);
        System.out.println("behind targets after Look.behind: " + Arrays.toString(
                new float[]{Look.behindYaw, Look.behindPitch}));
    }
}
