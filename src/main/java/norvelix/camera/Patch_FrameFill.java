/*
 * Hands each frame-fill call's arguments to the bridge on entry, before the fill runs.
 */
package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Observes Viewpoint's frame fill.
@Patch(className = "viewpoint.FrameFill", methodName = "fill")
public final class Patch_FrameFill {
    @Patch.OnEnter
    public static void enter(@Patch.AllArguments Object[] args) {
        CameraBridge.followFill(args);
    }
}
