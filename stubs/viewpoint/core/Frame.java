// Stand-in for Viewpoint's Frame: one rendered frame's state, filled by FrameFill and ModelCapture.
package viewpoint.core;

public class Frame {
    /** True while the frame is drawn for a camera other than the player's eyes. */
    public boolean onCamera;
    public float eyeLean;
    public long lastSimNanos, simNanos, lostNanos;
    public final Scene scene = new Scene();
}
