// Stand-in for the scene a Viewpoint Frame holds: the models captured for drawing.
package viewpoint.core;

import viewpoint.render.ModelDraws;

public class Scene {
    public final ModelDraws models = new ModelDraws();
}
