package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import viewpoint.input.Look;
import viewpoint.render.RenderClock;
import zombie.vehicles.BaseVehicle;

// Job 6: the view is rebuilt from the heading interpolated at the render clock.
class FrameSyncTest {
    /** Turns the car by 0.1 in one frame drawn half-way through its step; returns the view's yaw behind Look.yaw. */
    static float lag() {
        RenderClock.ON_RENDER.renderNanos = Drive.frame.simNanos + 8_333_333L;
        Drive.car.angle += 0.1f;
        Drive.frame();
        float yaw = (float) Math.atan2(-Drive.direction[2], -Drive.direction[0]);
        return HeadingFollower.wrap(Look.yaw - yaw);
    }

    @Test
    void directionLiesBetweenThePreviousAndTheCurrentHeading() {
        Ride.start(new BaseVehicle());
        Ride.frames(3);
        RenderClock.BLEND.set(true);
        float lag = lag();
        assertTrue(lag > 0.02f && lag < 0.08f, "lag " + lag);
        RenderClock.BLEND.set(false);
        assertEquals(0f, lag(), 1e-5);
    }
}
