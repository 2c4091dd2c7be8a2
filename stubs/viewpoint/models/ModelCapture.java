// Stand-in for Viewpoint's ModelCapture: appends a character and its held items to the frame's models.
package viewpoint.models;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import viewpoint.core.Frame;
import viewpoint.render.ModelDraws;
import zombie.characters.IsoGameCharacter;
import zombie.core.skinnedmodel.animation.AnimationPlayer;
import zombie.core.skinnedmodel.model.Model;
import zombie.core.skinnedmodel.model.ModelInstance;
import zombie.core.skinnedmodel.model.ModelSlotRenderData;
import zombie.core.skinnedmodel.model.SkinningData;
import zombie.vehicles.BaseVehicle;

public final class ModelCapture {
    /** Placement of the captured model in the world. */
    public static final Matrix4f place = new Matrix4f();

    public static final class Pose {
    }

    private ModelCapture() {}

    public static boolean capture(Frame frame, ModelSlotRenderData slot, IsoGameCharacter character, boolean shadow,
                                  boolean visible, Pose pose, float x, float y, float z, float alpha) {
        ModelDraws draws = frame.scene.models;
        // Placed at (x, y, z); in a vehicle, turned so that the model's front (+z) faces the negated forward.
        place.translation(x, y, z);
        BaseVehicle vehicle = character.getVehicle();
        if (vehicle != null) {
            Vector3f forward = vehicle.getForwardVector(new Vector3f());
            place.rotateY((float) Math.atan2(-forward.x, -forward.z));
        }
        AnimationPlayer player = character.getAnimationPlayer();
        SkinningData skin = player.getSkinningData();
        ModelInstance body = new ModelInstance();
        body.model = new Model();
        body.model.tag = skin;
        int first = draws.bones;
        int bones = skin.skeletonHierarchy.size();
        for (int bone = 0; bone < bones; bone++) {
            AnimationPlayer.Transform t = player.getModelTransformAt(bone);
            System.arraycopy(new float[]{t.m00, t.m01, t.m02, t.m03, t.m10, t.m11, t.m12, t.m13,
                    t.m20, t.m21, t.m22, t.m23}, 0, draws.palettes, (first + bone) * 12, 12);
        }
        draws.bones += bones;
        add(draws, body, first);
        held(draws, character.primaryHandModel, body, player, "Bip01_R_Hand");
        held(draws, character.secondaryHandModel, body, player, "Bip01_L_Hand");
        return true;
    }

    private static int add(ModelDraws draws, ModelInstance instance, int palette) {
        int i = draws.count++;
        draws.instances[i] = instance;
        draws.palette[i] = palette;
        draws.shadowPalette[i] = -1;
        draws.flags[i] = 1;
        return i;
    }

    // An item attached to a hand bone: no palette, the placement times the bone's transform as a column-major 4x4.
    private static void held(ModelDraws draws, ModelInstance item, ModelInstance body, AnimationPlayer player,
                             String bone) {
        if (item == null) return;
        item.parent = body;
        item.parentBoneName = bone;
        int i = add(draws, item, -1);
        AnimationPlayer.Transform t = player.getModelTransformAt(player.getSkinningBoneIndex(bone, 0));
        new Matrix4f(place).mul(new Matrix4f(t.m00, t.m10, t.m20, 0, t.m01, t.m11, t.m21, 0, t.m02, t.m12, t.m22, 0,
                t.m03, t.m13, t.m23, 1)).get(draws.values, i * ModelDraws.VALUES);
    }
}
