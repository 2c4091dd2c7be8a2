/*
 * Drives the head bone of a seated driver and passenger through Look changes. It checks that the
 * head follows pitch and yaw relative to the car. The driver's look is sampled for sending, while
 * a received look applies to the passenger. Disabling HeadLook straightens the head. Body movement
 * and idle sway are off, so only the look moves the head.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import viewpoint.input.Look;
import zombie.characters.IsoPlayer;
import zombie.vehicles.BaseVehicle;

// Job 15: the head bone turns toward the look, relative to the car, for driver and passengers.
class HeadLookTest {
    /** The head bone's turn about the vertical after half a second. */
    static float turn(IsoPlayer rider) {
        Ride.frames(30);
        float[] head = Drive.bone(rider, "Bip01_Head");
        // Entries 0 and 2 of the head matrix give its turn about the vertical through atan2, which
        // is zero when entry 2 is zero.
        return (float) Math.atan2(head[2], head[0]);
    }

    @Test
    void headTurnsWithTheLook() {
        Ride.start(new BaseVehicle());
        SteeringHands.configureBody(false, 100);
        SteeringHands.configureIdle(false, 100);
        Look.pitch = 0.3f;
        Ride.frames(30);
        float[] nod = Drive.bone(Drive.driver, "Bip01_Head");
        // Entries 2, 6 and 10 form the third column; a pitch of 0.3 tilts it to about (0, sin 0.3,
        // cos 0.3) = (0, 0.296, 0.955).
        assertArrayEquals(new float[]{0, 0.296f, 0.955f}, new float[]{nod[2], nod[6], nod[10]}, 0.01f);
        Look.pitch = 0f;
        assertEquals(0f, turn(Drive.driver), 1e-6);
        Look.yaw += 0.5f;
        float turned = turn(Drive.driver);
        assertTrue(Math.abs(turned) > 0.3f, "turned " + turned);
        // Turning the car by a whole radian leaves the head's turn within 0.01 of before, because
        // the turn is measured against the car.
        Drive.car.angle += 1f;
        assertEquals(turned, turn(Drive.driver), 0.01);
        // The driver's sample carries the 0.5 yaw offset and 0.0 pitch; a passenger yields null.
        assertEquals("7:0.5:0.0", HeadLook.sampleLocal(Drive.driver));
        assertNull(HeadLook.sampleLocal(Drive.passenger));

        // A received look is refused for the driver and applied to the passenger.
        assertFalse(HeadLook.receive(Drive.driver, Drive.car, 0.5f, 0f));
        assertTrue(HeadLook.receive(Drive.passenger, Drive.car, -0.5f, 0f));
        // A received yaw of −0.5 turns the passenger's head the other way by the same amount.
        assertEquals(-turned, turn(Drive.passenger), 0.01);

        HeadLook.configure(false);
        assertEquals("head look disabled", HeadLook.getStatus());
        // With head look off, the head's turn returns to zero.
        assertEquals(0f, turn(Drive.driver), 1e-6);
    }
}
