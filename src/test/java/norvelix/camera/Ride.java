package norvelix.camera;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import example.Drive;
import zombie.characters.IsoPlayer;
import zombie.vehicles.BaseVehicle;

// Test helpers over the example's host part.
final class Ride {
    private Ride() {}

    /** Loads the mod, seats the riders in the car and runs the first frame. */
    static void start(BaseVehicle car) {
        Drive.load();
        Drive.seat(car);
        Drive.frame();
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) Drive.frame();
    }

    static float[] at(IsoPlayer rider, String bone) {
        return Drive.position(Drive.bone(rider, bone));
    }

    static double distance(float[] a, float[] b) {
        return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
    }

    /** Camera settings with every feature on: the given switches and percentages. */
    static void configure(boolean enabled, boolean follow, float acceleration, float braking, float impacts,
                          float cornering, float pitch, float centre) {
        CameraBridge.configure(enabled, follow, true, true, true, true, true, acceleration, braking, impacts,
                cornering, pitch, centre);
    }

    static String printed(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /** A fresh copy of the mod and the stand-ins, in a class loader that hides the named classes. */
    static ClassLoader without(String... hidden) throws Exception {
        URL classes = Main.class.getProtectionDomain().getCodeSource().getLocation();
        URL joml = org.joml.Vector3f.class.getProtectionDomain().getCodeSource().getLocation();
        return new URLClassLoader(new URL[]{classes, joml}, ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (List.of(hidden).contains(name)) throw new ClassNotFoundException(name);
                return super.loadClass(name, resolve);
            }
        };
    }

    /** Calls the first public static method of that name in the loader's copy of the class. */
    static Object call(ClassLoader loader, String type, String method, Object... args) throws Exception {
        for (Method m : loader.loadClass(type).getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) return m.invoke(null, args);
        }
        throw new NoSuchMethodException(method);
    }
}
