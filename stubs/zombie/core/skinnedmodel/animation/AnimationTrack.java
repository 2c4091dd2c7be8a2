// Stand-in for the game's AnimationTrack: a named animation at a blend weight.
package zombie.core.skinnedmodel.animation;

public class AnimationTrack {
    private final String name;
    public float blendWeight;

    public AnimationTrack(String name, float blendWeight) {
        this.name = name;
        this.blendWeight = blendWeight;
    }

    public String getName() {
        return name;
    }

    public float getBlendWeight() {
        return blendWeight;
    }
}
