package norvelix.camera;

/**
 * Entry point that prepares the camera bridge.
 */
public final class Main {
    public static void main(String[] args) {
        CameraBridge.prepare(null);
    }
}
