/*
 * Composes, inverts and applies seated placements stored as 12 doubles with an implied bottom row
 * of 0 0 0 1, using the SteeringPose vector helpers. It also builds a lean about a fixed pivot,
 * walks a parent-index list, and converts to and from 16-float column-major matrices.
 */
package norvelix.camera;

import java.util.List;

/** Row-major 3x4 affine matrices for the seated body pose. */
public final class BodyPose {
    private BodyPose() {}
    public static double[] identity() { return new double[]{1,0,0,0,0,1,0,0,0,0,1,0}; }
    public static double[] point(double[] m, double[] p) { return SteeringPose.add(SteeringPose.rotate(m, p), SteeringPose.point(m)); }
    public static double[] multiply(double[] a, double[] b) {
        double[] c = new double[12];
        for (int r = 0; r < 3; r++) for (int col = 0; col < 4; col++)
            c[r*4+col] = a[r*4]*b[col] + a[r*4+1]*b[4+col] + a[r*4+2]*b[8+col] + (col == 3 ? a[r*4+3] : 0);
        return c;
    }
    public static double[] inverse(double[] m) {
        double a = m[0], b = m[1], c = m[2], d = m[4], e = m[5], f = m[6], g = m[8], h = m[9], i = m[10];
        double det = a*(e*i - f*h) - b*(d*i - f*g) + c*(d*h - e*g);
        if (!Double.isFinite(det) || Math.abs(det) < 1e-9) throw new IllegalArgumentException("singular seated placement");
        double[] n = {(e*i-f*h)/det,(c*h-b*i)/det,(b*f-c*e)/det,0,(f*g-d*i)/det,(a*i-c*g)/det,(c*d-a*f)/det,0,(d*h-e*g)/det,(b*g-a*h)/det,(a*e-b*d)/det,0};
        // The inverse translation is -R⁻¹t, so the inverse maps m's origin back to zero.
        double[] translated = SteeringPose.rotate(n, SteeringPose.point(m)); double[] local = SteeringPose.scale(translated, -1.0);
        n[3] = local[0]; n[7] = local[1]; n[11] = local[2]; return n;
    }
    public static double[] lean(double[] p, double[] right, double pitch, double side) {
        double[] r = SteeringPose.unit(new double[]{right[0],0,right[2]});
        double[] forward = SteeringPose.cross(r, new double[]{0,1,0});
        double[] rot = multiply(SteeringPose.rotation(forward, -side), SteeringPose.rotation(r, pitch));
        // Setting the translation to p - Rp keeps the pivot p fixed under the lean.
        double[] t = SteeringPose.sub(p, SteeringPose.rotate(rot, p)); rot[3] = t[0]; rot[7] = t[1]; rot[11] = t[2]; return rot;
    }
    public static boolean descendant(final int bone, final int ancestor, final List<?> parents) {
        if (ancestor < 0) return false; int cursor = bone;
        // Each list entry is the parent index of its slot. The hop cap stops cycles, and any
        // out-of-range index ends the walk as false.
        for (int hops = 0; cursor >= 0 && cursor < parents.size() && hops < parents.size(); hops++) {
            if (cursor == ancestor) return true;
            cursor = ((Number) parents.get(cursor)).intValue();
        }
        return false;
    }
    public static double[] fromColumn(float[] source, int offset) {
        double[] m = new double[12];
        // The source is a column-major 4x4, so row r, column c sits at offset + c*4 + r; the
        // fourth row is dropped.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 4; c++) m[r*4+c] = source[offset+c*4+r];
        return m;
    }
    public static float[] toColumn(double[] m) {
        float[] out = new float[16]; out[15] = 1f;
        for (int r = 0; r < 3; r++) for (int c = 0; c < 4; c++) {
            float value = (float) m[r*4+c]; if (!Float.isFinite(value)) throw new IllegalArgumentException("invalid attachment transform");
            out[c*4+r] = value;
        }
        return out;
    }
}
