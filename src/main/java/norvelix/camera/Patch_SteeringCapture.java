package norvelix.camera;

import me.zed_0xff.zombie_buddy.Patch;

// Scopes one model capture; the end reports success only if the capture
// returned true and did not throw.
@Patch(className = "viewpoint.models.ModelCapture", methodName = "capture")
public final class Patch_SteeringCapture {
    @Patch.OnEnter
    public static void enter(@Patch.AllArguments Object[] args) {
        SteeringHands.begin(args);
    }

    @Patch.OnExit(onThrowable = Throwable.class)
    public static void exit(@Patch.Return boolean ok,
                            @Patch.Thrown Throwable failure) {
        SteeringHands.end(ok && failure == null);
    }
}
