/*
 * Checks the status strings of CameraBridge, SteeringHands and HeadLook from before load through
 * the first frame. It also checks that CameraBridge stays not initialized on a dedicated server or
 * when viewpoint.input.Camera is missing. The last two tests use fresh Ride class loaders, so the
 * statics they set do not reach the first test's copies.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 1: load and get ready.
class LoadTest {
    @Test
    void getsReadyThenSeesTheCameraHook() {
        // Before Drive.load, both report not initialized.
        assertEquals("not initialized", CameraBridge.getStatus());
        assertEquals("not initialized", SteeringHands.getStatus());
        Drive.load();
        Drive.seat(new BaseVehicle());
        // setMotion alone does not make the hook active; that status appears only after a frame
        // runs.
        CameraBridge.setMotion(Float.NaN, true);
        assertEquals("ready; awaiting camera hook", CameraBridge.getStatus());
        assertEquals("ready; awaiting driving pose", SteeringHands.getStatus());
        assertEquals("head look enabled", HeadLook.getStatus());
        Drive.frame();
        assertEquals("camera hook active", CameraBridge.getStatus());
    }

    @Test
    void staysOffOnADedicatedServer() throws Exception {
        ClassLoader loader = Ride.without();
        // This copy's GameServer.server is set true before load, so load sees a server.
        loader.loadClass("zombie.network.GameServer").getField("server").setBoolean(null, true);
        Ride.call(loader, "example.Drive", "load");
        // Even after setMotion, the bridge stays not initialized.
        Ride.call(loader, "norvelix.camera.CameraBridge", "setMotion", 10f, true);
        assertEquals("not initialized", Ride.call(loader, "norvelix.camera.CameraBridge", "getStatus"));
    }

    @Test
    void waitsForViewpoint() throws Exception {
        // In this loader, loading viewpoint.input.Camera fails.
        ClassLoader loader = Ride.without("viewpoint.input.Camera");
        String printed = Ride.printed(() -> {
            try {
                Ride.call(loader, "example.Drive", "load");
                Ride.call(loader, "norvelix.camera.CameraBridge", "setMotion", 10f, true);
            } catch (Exception e) {
                // Reflection's checked exceptions are rethrown unchecked, because a Runnable
                // cannot throw them.
                throw new IllegalStateException(e);
            }
        });
        // Load prints a waiting message instead of failing.
        assertTrue(printed.contains("waiting for Viewpoint Java classes"), printed);
        assertEquals("not initialized", Ride.call(loader, "norvelix.camera.CameraBridge", "getStatus"));
    }
}
