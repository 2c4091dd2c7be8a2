/*
 * Drives the ignition through Drive calls and measures how far the right hand strays from its
 * grip. Starting the engine reaches out and back, and a second start while running makes no reach.
 * A failed start still reaches, and putting the keys in reaches again. Jammed throws from
 * setKeysInIgnition after the parent call has run, to check that the hand returns to rest when
 * that call fails.
 */
package norvelix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import example.Drive;
import zombie.vehicles.BaseVehicle;

// Job 10: the right arm reaches to the ignition and back; key in and out give short strikes.
class IgnitionTest {
    /**
     * A car whose setKeysInIgnition throws once jam is set.
     */
    static final class Jammed extends BaseVehicle {
        boolean jam;

        @Override
        public void setKeysInIgnition(boolean in) {
            // The parent call runs before the throw, so the key state still changes on a failing
            // call.
            super.setKeysInIgnition(in);
            if (jam) throw new IllegalStateException("jammed");
        }
    }

    /** The right hand's farthest reach from its grip over the given time. */
    static double reach(double seconds) {
        double most = 0;
        // Runs seconds × 60 frames, tracking the farthest distance seen.
        for (int i = 0; i < seconds * 60; i++) {
            Drive.frame();
            most = Math.max(most, Ride.distance(Ride.at(Drive.driver, "Bip01_R_Hand"), SteeringHandsTest.REST));
        }
        return most;
    }

    @Test
    void armReachesTheIgnitionAndBack() {
        Jammed car = new Jammed();
        Ride.start(car);
        SteeringHands.configureBody(false, 100);
        SteeringHands.configureIdle(false, 100);
        Drive.startEngine();
        assertTrue(car.isEngineRunning());
        assertTrue(reach(1.5) > 0.05);
        // The reach and return fit in 1.5 s, so the following 0.2 s finds the hand at rest.
        assertEquals(0, reach(0.2), 1e-6);
        Drive.startEngine();
        // Starting an engine that is already running makes no reach.
        assertEquals(0, reach(0.5), 1e-6);

        car.engineRunning = false;
        car.keysInIgnition = false;
        // With the engine off and the keys out, the start fails but the arm still reaches.
        Drive.startEngine();
        assertFalse(car.isEngineRunning());
        assertTrue(reach(1.6) > 0.05);

        Drive.keys(true);
        assertTrue(reach(0.6) > 0.02);
        car.jam = true;
        // The exception must still come out of Drive.keys, and afterwards the hand stays at rest.
        assertThrows(IllegalStateException.class, () -> Drive.keys(false));
        assertEquals(0, reach(0.5), 1e-6);
    }
}
