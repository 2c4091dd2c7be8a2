/*
 * Holds one snapshot of camera tuning, turning percentage inputs into strength multipliers from 0
 * to 2, with a disabled feature set to 0. The volatile current field is replaced as a whole
 * object, so readers see either the old or the new set, never a mix.
 */
package norvelix.camera;

/** Immutable camera settings; the active set lives in {@link CameraSettings#current}. */
public final class CameraSettings {
    public static volatile CameraSettings current = defaults();
    public final boolean follow, enabled;
    public final float acceleration, braking, impacts, cornering, pitch, returnSpeed;

    public CameraSettings(boolean follow, boolean enabled, boolean accelerationEnabled,
            boolean brakingEnabled, boolean impactsEnabled, boolean corneringEnabled,
            boolean pitchEnabled, float accelerationPercentage, float brakingPercentage,
            float impactPercentage, float corneringPercentage, float maximumPitchPercentage,
            float centreSpeedPercentage) {
        this.follow = follow; this.enabled = enabled;
        acceleration = accelerationEnabled ? strength(accelerationPercentage) : 0f;
        braking = brakingEnabled ? strength(brakingPercentage) : 0f;
        impacts = impactsEnabled ? strength(impactPercentage) : 0f;
        cornering = corneringEnabled ? strength(corneringPercentage) : 0f;
        pitch = pitchEnabled ? strength(maximumPitchPercentage) : 0f;
        // Clamped to 0.5..2.0; a non-finite value falls back to 1.
        returnSpeed = Float.isFinite(centreSpeedPercentage)
                ? Math.max(0.5f, Math.min(2f, centreSpeedPercentage / 100f)) : 1f;
    }
    private static float strength(float percentage) {
        // Example: 150 gives 1.5, 250 is capped at 2, a negative value gives 0 and NaN gives 1.
        return Float.isFinite(percentage) ? Math.max(0f, Math.min(2f, percentage / 100f)) : 1f;
    }
    public static CameraSettings defaults() {
        // All features are on at 100 percent, so every strength and returnSpeed is 1.
        return new CameraSettings(true, true, true, true, true, true, true,
                100f, 100f, 100f, 100f, 100f, 100f);
    }
}
