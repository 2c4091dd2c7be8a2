/*
 * Checks that Drive.lookBehind sets a behind target before the mod starts. After Ride.start, the
 * behind yaw and pitch stay NaN, and Drive.turn still moves Look.yaw.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import viewpoint.input.Look;
import zombie.vehicles.BaseVehicle;

// Job 7: with the frame hook on, look-behind no longer auto-centres the view.
class LookBehindTest {
    @Test
    void behindTargetsAreClearedOnceTheBridgeIsReady() {
        Drive.lookBehind();
        assertFalse(Float.isNaN(Look.behindYaw));
        // Both targets are reset to NaN, so the check after start sees only what lookBehind sets
        // then.
        Look.behindYaw = Look.behindPitch = Float.NaN;
        Ride.start(new BaseVehicle());
        Drive.lookBehind();
        assertTrue(Float.isNaN(Look.behindYaw) && Float.isNaN(Look.behindPitch));
        float yaw = Look.yaw;
        Drive.turn(0.01f, 0f);
        // A turn of 0.01 still adds straight to Look.yaw.
        assertEquals(yaw + 0.01f, Look.yaw, 1e-6);
    }
}
