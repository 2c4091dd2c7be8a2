// Stand-in for the game's BaseVehicle: plain state the host drives, and the members the mod calls or wraps.
package zombie.vehicles;

import org.joml.Vector3f;

import zombie.characters.IsoGameCharacter;

public class BaseVehicle {
    public int id;
    /** Heading angle in radians. */
    public float angle;
    public float speedKmHour;
    /** Steering input, -1..1. */
    public float steering;
    public boolean engineRunning, hotwired, keysInIgnition;
    /** Seat occupants; seat 0 is the driver's. */
    public final IsoGameCharacter[] seats = new IsoGameCharacter[4];
    public final WheelInfo[] wheelInfo = {new WheelInfo(), new WheelInfo(), new WheelInfo(), new WheelInfo()};

    public static final class WheelInfo {
        public float steering;
    }

    public Vector3f getForwardVector(Vector3f out) {
        return out.set((float) Math.cos(angle), 0f, (float) Math.sin(angle));
    }

    public float getCurrentSpeedKmHour() {
        return speedKmHour;
    }

    public IsoGameCharacter getDriver() {
        return seats[0];
    }

    public int getId() {
        return id;
    }

    public float getCurrentSteering() {
        return steering;
    }

    public int getSeat(IsoGameCharacter character) {
        for (int i = 0; i < seats.length; i++) {
            if (character != null && seats[i] == character) return i;
        }
        return -1;
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public boolean isHotwired() {
        return hotwired;
    }

    public boolean isKeysInIgnition() {
        return keysInIgnition;
    }

    public void setKeysInIgnition(boolean in) {
        keysInIgnition = in;
    }

    public void tryStartEngine() {
        if (keysInIgnition || hotwired) engineRunning = true;
    }

    /** The game's damage and sound; nothing of the mod's. */
    public void crash(float speed, boolean frontal) {
    }

    /** Returns the hit's strength, growing with speed. */
    public float hitCharacter(IsoGameCharacter character) {
        return 1f + Math.abs(speedKmHour) / 10f;
    }
}
