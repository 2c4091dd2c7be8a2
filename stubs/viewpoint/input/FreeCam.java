// Stand-in for Viewpoint's FreeCam: the free camera's centre, set by the host.
package viewpoint.input;

import org.joml.Vector3f;

public final class FreeCam {
    public static Vector3f centred;

    private FreeCam() {}

    /** The centre of the free camera, or null unless it is centred. */
    public static Vector3f centre() {
        return centred;
    }
}
