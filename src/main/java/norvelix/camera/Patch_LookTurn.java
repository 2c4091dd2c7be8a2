/*
 * Before each viewpoint.input.Look turn call runs, writes NaN into two of that class's static
 * fields, but only while the bridge reports a frame hook; the fields are found by reflection once
 * and then cached.
 */
package norvelix.camera;

import java.lang.reflect.Field;

import me.zed_0xff.zombie_buddy.Patch;

// Clears Viewpoint's look-behind auto-centre targets while the frame hook is active.
@Patch(className = "viewpoint.input.Look", methodName = "turn")
public final class Patch_LookTurn {
    private static Field yawField, pitchField;
    private static boolean broken;

    @Patch.OnEnter
    public static void enter(@Patch.AllArguments Object[] args) {
        apply();
    }

    public static void apply() {
        if (broken || !CameraBridge.hasFrameHook()) return;
        try {
            // yawField is assigned last and is the only field checked, so it becomes non-null only
            // after both fields are resolved.
            if (yawField == null) {
                Class<?> look = Class.forName("viewpoint.input.Look", false,
                        CameraBridge.class.getClassLoader());
                Field yaw = look.getDeclaredField("behindYaw");
                Field pitch = look.getDeclaredField("behindPitch");
                yaw.setAccessible(true);
                pitch.setAccessible(true);
                pitchField = pitch;
                yawField = yaw;
            }
            yawField.setFloat(null, Float.NaN);
            pitchField.setFloat(null, Float.NaN);
        } catch (Throwable e) {
            // Any failure, including a missing class or field, turns the override off for the rest
            // of the run after one logged line.
            broken = true;
            System.out.println("[NorveLixCamera] auto-centre "
                    + "override disabled: " + e);
        }
    }

    private Patch_LookTurn() {}
}
