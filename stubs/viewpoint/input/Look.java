// Stand-in for Viewpoint's Look: the mouse look angles and the look-behind auto-centre.
package viewpoint.input;

public final class Look {
    public static float yaw, pitch;
    /** Auto-centre targets; NaN when none is set. */
    public static float behindYaw = Float.NaN, behindPitch = Float.NaN;

    private Look() {}

    /** Sets the auto-centre targets to face backwards. */
    public static void behind() {
        behindYaw = yaw + (float) Math.PI;
        behindPitch = 0f;
    }

    /** Adds a mouse turn, then eases toward the auto-centre targets while they are set. */
    public static void turn(float dx, float dy) {
        yaw += dx;
        pitch += dy;
        if (!Float.isNaN(behindYaw)) {
            yaw += (behindYaw - yaw) * 0.2f;
            pitch += (behindPitch - pitch) * 0.2f;
        }
    }
}
