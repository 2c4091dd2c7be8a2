/*
 * Passes each first-person snapshot call's arguments to the bridge on entry, before the snapshot
 * is taken.
 */
package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Observes Viewpoint's first-person snapshot.
@Patch(className = "viewpoint.FP", methodName = "snapshot")
public final class Patch_Snapshot {
    @Patch.OnEnter
    public static void enter(@Patch.AllArguments Object[] args) {
        CameraBridge.followSnapshot(args);
    }
}
