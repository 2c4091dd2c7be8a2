// Stand-in for the game's IsoGameCharacter: the state the host sets, read through the members the mod calls.
package zombie.characters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zombie.core.skinnedmodel.animation.AnimationPlayer;
import zombie.core.skinnedmodel.model.ModelInstance;
import zombie.vehicles.BaseVehicle;

public class IsoGameCharacter {
    public BaseVehicle vehicle;
    public boolean dead;
    public AnimationPlayer animationPlayer;
    public Object primaryHandItem, secondaryHandItem;
    public final List<Object> characterActions = new ArrayList<>();
    public final Map<String, String> variables = new HashMap<>();
    /** Draw instances of the held items, or null. */
    public ModelInstance primaryHandModel, secondaryHandModel;

    public BaseVehicle getVehicle() {
        return vehicle;
    }

    public boolean isDead() {
        return dead;
    }

    public AnimationPlayer getAnimationPlayer() {
        return animationPlayer;
    }

    public String getVariableString(String name) {
        return variables.getOrDefault(name, "");
    }

    public Object getPrimaryHandItem() {
        return primaryHandItem;
    }

    public Object getSecondaryHandItem() {
        return secondaryHandItem;
    }

    /** Queued timed actions; empty while idle. */
    public List<Object> getCharacterActions() {
        return characterActions;
    }
}
