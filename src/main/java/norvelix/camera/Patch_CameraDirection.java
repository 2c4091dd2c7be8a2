package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Adjusts the camera direction after Viewpoint computes it.
@Patch(className = "viewpoint.input.Camera", methodName = "direction")
public final class Patch_CameraDirection {
    @Patch.OnExit
    public static void exit(@Patch.AllArguments Object[] args) {
        CameraBridge.applyDirection(args);
    }
}
