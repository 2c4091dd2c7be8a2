// Stand-in for Viewpoint's Camera: the view direction and the seated eye, written into the given array.
package viewpoint.input;

import viewpoint.core.Frame;

public final class Camera {
    /** Seated eye height above the seat. */
    static final float EYE_HEIGHT = 1.25f;
    /** Distance from the neck pivot to the eye before any lean. */
    static final float PIVOT = 0.12f;

    private Camera() {}

    /** Writes the seated eye's position: the neck pivot moved along the view by the lean. */
    public static void eye(Frame frame, float yaw, float[] out) {
        float reach = PIVOT + frame.eyeLean;
        out[0] = -(float) Math.cos(yaw) * reach;
        out[1] = EYE_HEIGHT;
        out[2] = -(float) Math.sin(yaw) * reach;
    }

    /** Writes the unit view direction for the look angles. */
    public static void direction(float yaw, float pitch, float[] out) {
        float cosPitch = (float) Math.cos(pitch);
        out[0] = -(float) Math.cos(yaw) * cosPitch;
        out[1] = (float) Math.sin(pitch);
        out[2] = -(float) Math.sin(yaw) * cosPitch;
    }
}
