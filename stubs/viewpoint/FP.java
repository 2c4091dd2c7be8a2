// Stand-in for an older Viewpoint's FP: starts a frame by emptying its models.
package viewpoint;

import viewpoint.core.Frame;
import zombie.characters.IsoGameCharacter;
import zombie.iso.IsoCell;

public final class FP {
    private FP() {}

    public static void snapshot(Frame frame, IsoCell cell, IsoGameCharacter character, int playerIndex) {
        frame.scene.models.count = 0;
        frame.scene.models.bones = 0;
    }
}
