package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Adjusts the camera eye after Viewpoint computes it.
@Patch(className = "viewpoint.input.Camera", methodName = "eye")
public final class Patch_CameraEye {
    @Patch.OnExit
    public static void exit(@Patch.AllArguments Object[] args) {
        CameraBridge.applyArguments(args);
    }
}
