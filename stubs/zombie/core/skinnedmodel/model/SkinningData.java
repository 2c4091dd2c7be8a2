// Stand-in for the game's SkinningData: a skeleton's bone names and parent indices.
package zombie.core.skinnedmodel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkinningData {
    public final Map<String, Integer> boneIndices = new HashMap<>();
    /** Parent index of each bone, -1 for the root. */
    public final List<Integer> skeletonHierarchy = new ArrayList<>();

    public SkinningData(String[] names, int[] parents) {
        for (int i = 0; i < names.length; i++) {
            boneIndices.put(names[i], i);
            skeletonHierarchy.add(parents[i]);
        }
    }
}
