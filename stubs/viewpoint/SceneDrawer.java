// Stand-in for Viewpoint's SceneDrawer: the renderer is not rebuilt; drawFrame draws nothing.
package viewpoint;

import viewpoint.core.Frame;

public class SceneDrawer {
    public Frame frame;

    public void drawFrame() {
    }
}
