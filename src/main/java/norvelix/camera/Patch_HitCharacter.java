package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Character hits: passes the game's returned value on as the collision strength.
@Patch(className = "zombie.vehicles.BaseVehicle", methodName = "hitCharacter")
public final class Patch_HitCharacter {
    @Patch.OnExit
    public static void exit(@Patch.This Object car,
                            @Patch.AllArguments Object[] args,
                            @Patch.Return float taken) {
        CameraBridge.collision(car, args, true, taken);
    }
}
