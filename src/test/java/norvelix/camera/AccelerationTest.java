package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 3: acceleration and braking move the eye along the travel axis and pitch the view.
class AccelerationTest {
    /** Speeds up or slows down for a third of a second; returns the eye's shift forward and the view's pitch. */
    static float[] change(float perFrame) {
        Ride.frames(40);
        for (int i = 0; i < 20; i++) {
            Drive.car.speedKmHour += perFrame;
            Drive.frame();
        }
        return new float[]{Drive.eye[0] + 0.12f, Drive.direction[1]};
    }

    @Test
    void speedingUpAndBrakingShiftOppositeWays() {
        BaseVehicle car = new BaseVehicle();
        car.speedKmHour = 30;
        Ride.start(car);
        float[] up = change(0.8f), down = change(-0.8f);
        assertTrue(Math.abs(up[0]) > 0.005 && Math.abs(down[0]) > 0.005, up[0] + " " + down[0]);
        assertEquals(-Math.signum(up[0]), Math.signum(down[0]));
        assertTrue(Math.abs(up[1]) > 0.002 && Math.abs(down[1]) > 0.002, up[1] + " " + down[1]);
        assertEquals(-Math.signum(up[1]), Math.signum(down[1]));
        car.speedKmHour = Float.NaN;
        Ride.frames(2);
        assertEquals(-0.12f, Drive.eye[0], 1e-6);
    }
}
