/*
 * Brackets each key-in-ignition change on a vehicle, telling the steering hands before the call
 * and afterwards whether it completed.
 */
package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Tracks key insertion; reports whether the call completed without throwing.
@Patch(className = "zombie.vehicles.BaseVehicle",
        methodName = "setKeysInIgnition")
public final class Patch_IgnitionKey {
    @Patch.OnEnter
    public static void enter(@Patch.This Object car) {
        SteeringHands.keyBefore(car);
    }

    @Patch.OnExit(onThrowable = Throwable.class)
    public static void exit(@Patch.This Object car,
                            @Patch.Thrown Throwable failure) {
        // A null failure means the method returned normally and gives true; any thrown error gives
        // false.
        SteeringHands.keyAfter(car, failure == null);
    }
}
