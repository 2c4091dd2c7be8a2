// Stand-in for Viewpoint's View: the switches the mod reads.
package viewpoint.core;

public final class View {
    public static boolean thirdPerson;
    public static boolean enabled = true;

    private View() {}
}
