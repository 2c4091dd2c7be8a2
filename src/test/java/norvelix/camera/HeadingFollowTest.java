/*
 * Checks that Look.yaw turns by the car's change of angle over ten frames. It checks that the yaw
 * stays put when following is off or the driver is dead, and that it still follows when
 * viewpoint.FrameFill cannot be loaded. The second test uses its own class copies from a Ride
 * loader, reached by reflection, so its statics are apart from the first test's.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import example.Drive;
import viewpoint.input.Look;
import zombie.vehicles.BaseVehicle;

// Job 2: the view follows the car's heading.
class HeadingFollowTest {
    /**
     * Turns the car by the given angle in ten equal frame steps and returns how far Look.yaw moved
     * meanwhile.
     */
    static float turned(float by) {
        float before = Look.yaw;
        for (int i = 0; i < 10; i++) {
            Drive.car.angle += by / 10;
            Drive.frame();
        }
        return Look.yaw - before;
    }

    @Test
    void lookTurnsWithTheCar() {
        Ride.start(new BaseVehicle());
        Drive.car.speedKmHour = 20;
        assertEquals(0.3f, turned(0.3f), 1e-3);
        // With the second switch off, the yaw no longer follows the car.
        Ride.configure(true, false, 100, 100, 100, 100, 100, 100);
        assertEquals(0f, turned(0.3f), 1e-6);
        Ride.configure(true, true, 100, 100, 100, 100, 100, 100);
        // A dead driver is not followed even with following back on.
        Drive.driver.dead = true;
        assertEquals(0f, turned(0.3f), 1e-6);
    }

    @Test
    void snapshotPathTurnsItWhereFrameFillIsMissing() throws Exception {
        // In this loader, loading viewpoint.FrameFill throws ClassNotFoundException.
        ClassLoader loader = Ride.without("viewpoint.FrameFill");
        Object car = loader.loadClass("zombie.vehicles.BaseVehicle").getConstructor().newInstance();
        Ride.call(loader, "example.Drive", "load");
        Ride.call(loader, "example.Drive", "seat", car);
        Ride.call(loader, "example.Drive", "frame");
        for (int i = 0; i < 10; i++) {
            // Angles 0.03 × (i + 1) reach 0.3 after ten frames, and this copy of Look must end at
            // yaw 0.3.
            car.getClass().getField("angle").setFloat(car, 0.03f * (i + 1));
            Ride.call(loader, "example.Drive", "frame");
        }
        assertEquals(0.3f, loader.loadClass("viewpoint.input.Look").getField("yaw").getFloat(null), 1e-3);
    }
}
