// Stand-in for the game's AnimationPlayer: a posed skeleton the host sets, one row-major 3x4 transform a bone.
package zombie.core.skinnedmodel.animation;

import zombie.core.skinnedmodel.model.SkinningData;

public class AnimationPlayer {
    private final SkinningData skinningData;
    private final Transform[] transforms;
    private final AnimationMultiTrack multiTrack = new AnimationMultiTrack();

    /** A bone's model-space transform: m{row}{column}, column 3 the translation. */
    public static final class Transform {
        public float m00 = 1, m01, m02, m03, m10, m11 = 1, m12, m13, m20, m21, m22 = 1, m23;
    }

    public AnimationPlayer(SkinningData skinningData) {
        this.skinningData = skinningData;
        transforms = new Transform[skinningData.skeletonHierarchy.size()];
        for (int i = 0; i < transforms.length; i++) transforms[i] = new Transform();
    }

    public int getSkinningBoneIndex(String name, int missing) {
        Integer index = skinningData.boneIndices.get(name);
        return index == null ? missing : index;
    }

    public Transform getModelTransformAt(int bone) {
        return transforms[bone];
    }

    public AnimationMultiTrack getMultiTrack() {
        return multiTrack;
    }

    public SkinningData getSkinningData() {
        return skinningData;
    }
}
