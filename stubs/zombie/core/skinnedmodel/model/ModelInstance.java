// Stand-in for the game's ModelInstance: a drawn model, attached to a parent's bone or standing alone.
package zombie.core.skinnedmodel.model;

public class ModelInstance {
    public Model model;
    public ModelInstance parent;
    public String parentBoneName;
}
