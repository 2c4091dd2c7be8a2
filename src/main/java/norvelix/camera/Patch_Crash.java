/*
 * Reports each vehicle crash to the bridge as a collision, on entry, passing the car and every
 * argument.
 */
package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Reports vehicle crashes as collisions.
@Patch(className = "zombie.vehicles.BaseVehicle", methodName = "crash")
public final class Patch_Crash {
    @Patch.OnEnter
    public static void enter(@Patch.This Object car,
                             @Patch.AllArguments Object[] args) {
        // Passes false with a fixed strength of 1, unlike the character-hit hook, which passes
        // true.
        CameraBridge.collision(car, args, false, 1f);
    }
}
