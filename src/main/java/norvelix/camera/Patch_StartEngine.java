package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Starts the ignition hand pose when the engine start is attempted.
@Patch(className = "zombie.vehicles.BaseVehicle",
        methodName = "tryStartEngine")
public final class Patch_StartEngine {
    @Patch.OnEnter
    public static void enter(@Patch.This Object car) {
        SteeringHands.beginIgnition(car);
    }
}
