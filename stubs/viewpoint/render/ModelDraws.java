// Stand-in for Viewpoint's ModelDraws: the models of one frame, with their bone palettes and attachments.
package viewpoint.render;

import zombie.core.skinnedmodel.model.ModelInstance;

public class ModelDraws {
    /** Floats an instance in values; the first 16 are a column-major 4x4. */
    public static final int VALUES = 68;
    static final int INSTANCES = 16, BONES = 256;
    /** Instances and palette bones used. */
    public int count, bones;
    /** 12 floats a palette bone: a row-major 3x4. */
    public final float[] palettes = new float[BONES * 12];
    /** First palette bone of each instance, -1 for none. */
    public final int[] palette = new int[INSTANCES], shadowPalette = new int[INSTANCES];
    public final ModelInstance[] instances = new ModelInstance[INSTANCES];
    /** 0 hides an instance. */
    public final int[] flags = new int[INSTANCES];
    public final float[] values = new float[INSTANCES * VALUES];
}
