// Stand-in for the game's AnimationMultiTrack: the tracks playing on a character.
package zombie.core.skinnedmodel.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationMultiTrack {
    private final List<AnimationTrack> tracks = new ArrayList<>();

    public List<AnimationTrack> getTracks() {
        return tracks;
    }
}
