/*
 * Brackets each frame draw: the bridge is told on entry with the drawer, and again once the draw
 * returns.
 */
package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Brackets Viewpoint's frame draw.
@Patch(className = "viewpoint.SceneDrawer", methodName = "drawFrame")
public final class Patch_DrawFrame {
    @Patch.OnEnter
    public static void enter(@Patch.This Object drawer,
                             @Patch.AllArguments Object[] args) {
        CameraBridge.beginDraw(drawer);
    }

    @Patch.OnExit
    public static void exit(@Patch.AllArguments Object[] args) {
        // Runs after the draw and pairs with the beginDraw call above.
        CameraBridge.endDraw();
    }
}
