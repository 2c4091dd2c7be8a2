// Stand-in for the game's Model: its tag is the SkinningData of a skinned model.
package zombie.core.skinnedmodel.model;

public class Model {
    public Object tag;
}
