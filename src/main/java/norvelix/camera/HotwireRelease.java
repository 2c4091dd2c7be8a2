package norvelix.camera;

import java.lang.reflect.Field;
import java.util.Map;

import me.zed_0xff.zombie_buddy.Exposer;

/**
 * Lua-exposed hook that releases the held ignition motion of the driver
 * of a hotwiring vehicle.
 */
@Exposer.LuaClass(name = "NorveLixHotwire")
public final class HotwireRelease {
    private static Field ignitions;

    private HotwireRelease() {
    }

    /**
     * Looks up the driver of the given vehicle and releases the ignition
     * motion tracked for it, if any.
     */
    public static void release(Object vehicle) {
        if (vehicle == null) {
            return;
        }
        try {
            Object driver = vehicle.getClass().getMethod("getDriver").invoke(vehicle);
            if (driver == null) {
                return;
            }
            if (ignitions == null) {
                Field found = SteeringHands.class.getDeclaredField("ignitions");
                found.setAccessible(true);
                ignitions = found;
            }
            synchronized (SteeringHands.class) {
                Object motion = ((Map<?, ?>) ignitions.get(null)).get(driver);
                if (motion instanceof IgnitionMotion) {
                    ((IgnitionMotion) motion).release(System.nanoTime());
                }
            }
        } catch (Throwable ignored) {
            // Best effort: on any failure nothing is released.
        }
    }
}
