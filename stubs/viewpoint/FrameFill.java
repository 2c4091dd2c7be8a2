// Stand-in for Viewpoint's FrameFill: starts a frame, recording its simulation time and emptying its models.
package viewpoint;

import viewpoint.core.Frame;
import zombie.characters.IsoGameCharacter;
import zombie.iso.IsoCell;

public final class FrameFill {
    private FrameFill() {}

    public static void fill(Frame frame, long simNanos, Frame previous, IsoCell cell, IsoGameCharacter character,
                            int playerIndex, boolean paused) {
        frame.lastSimNanos = previous == null ? simNanos : previous.simNanos;
        frame.simNanos = simNanos;
        frame.scene.models.count = 0;
        frame.scene.models.bones = 0;
    }
}
