/*
 * Drives a seated driver through speed changes at two headings and then a crash. It checks that
 * Spine1 and the head lean while the pelvis stays exactly in place. It then walks SteeringHands'
 * body status strings through disabling, zero strength and a timed preview. Idle sway is switched
 * off first, so bone offsets come from body movement alone. Every helper reads bones through Ride
 * and Drive, so each call also advances the shared frame state.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 12: the spine and its children lean with acceleration and impacts; the statuses say why it is idle.
class BodyMovementTest {
    /**
     * Spine1's model position with no lean; lean and forward both measure from it.
     */
    static final float[] SPINE1 = {0, .8f, 0};

    /**
     * Straight-line distance of Spine1 from its unleaned place, in any direction.
     */
    static double lean() {
        return Ride.distance(Ride.at(Drive.driver, "Bip01_Spine1"), SPINE1);
    }

    /** Spine1's move toward the model's front (+z) after half a second of changing speed by the step each frame. */
    static float forward(float step) {
        for (int i = 0; i < 30; i++) {
            Drive.car.speedKmHour += step;
            Drive.frame();
        }
        // Only the z part counts, so a sideways lean cannot pass for a forward one.
        return Ride.at(Drive.driver, "Bip01_Spine1")[2] - SPINE1[2];
    }

    @Test
    void spineLeansUnderAccelerationAndCrashes() {
        BaseVehicle car = new BaseVehicle();
        Ride.start(car);
        // Idle sway off, so any Spine1 offset below comes from acceleration or impacts.
        SteeringHands.configureIdle(false, 100);
        // Repeating at headings 0 and 2 checks that the lean's direction along the model's z does
        // not depend on which way the car faces.
        for (float heading : new float[]{0, 2}) {
            car.angle = heading;
            // Thirty steady frames let the previous lean settle before each measurement.
            Ride.frames(30);
            float back = forward(0.8f);
            // Speeding up must move Spine1 back, toward −z, by more than 0.005.
            assertTrue(back < -0.005, "speeding up at " + heading + " moved " + back);
            assertTrue(Ride.distance(Ride.at(Drive.driver, "Bip01_Head"), new float[]{0, 1.2f, 0}) > 0.005);
            // The pelvis must stay exactly at its rest place while the spine and head move.
            assertArrayEquals(new float[]{0, .5f, 0}, Ride.at(Drive.driver, "Bip01_Pelvis"));
            float ahead = forward(-0.8f);
            assertTrue(ahead > 0.005, "braking at " + heading + " moved " + ahead);
        }
        // Two seconds of steady driving let the body settle so the status reads idle.
        Ride.frames(120);
        assertEquals("body movement idle: waiting for acceleration, braking or a turn", SteeringHands.getBodyStatus());
        // Even after settling, a crash must lean the spine again within ten frames.
        Drive.crash(40, true);
        Ride.frames(10);
        assertTrue(lean() > 0.005);

        SteeringHands.configureBody(false, 100);
        assertEquals("body movement disabled in Mod Options", SteeringHands.getBodyStatus());
        // A preview cannot start while body movement is disabled.
        assertTrue(SteeringHands.previewBodyMovement().startsWith("body preview blocked"));
        SteeringHands.configureBody(true, 0);
        assertEquals("body movement disabled: strength is 0%", SteeringHands.getBodyStatus());
        SteeringHands.configureBody(true, 100);
        assertTrue(SteeringHands.previewBodyMovement().startsWith("body preview requested"));
        // After a second the preview reports active, then prints its finish message within 250
        // frames and the status returns to idle.
        Ride.frames(60);
        assertEquals("body movement preview active", SteeringHands.getBodyStatus());
        assertTrue(Ride.printed(() -> Ride.frames(250)).contains("body preview finished."));
        assertEquals("body movement idle: waiting for acceleration, braking or a turn", SteeringHands.getBodyStatus());
    }
}
