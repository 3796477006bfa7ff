package com.sytalin.vellum.client.scene;

/**
 * Pure geometry for stripe overlays — Sutherland–Hodgman half-plane clipping of a
 * rectangle against evenly spaced parallel bands.
 *
 * <p>Coordinates are node-local pixels (origin = node top-left). For angle {@code a} the
 * direction of increasing band coordinate is {@code n = (-sin a, cos a)}.
 */
public final class StripeMath {

    private StripeMath() {}

    /** Signed band coordinate of pixel (x,y) for angle {@code deg} (degrees). See class doc. */
    public static double band(double x, double y, int deg) {
        // Example: 0° gives y, so stripes run horizontally; 90° gives -x.
        double a = Math.toRadians(deg);
        return (-Math.sin(a)) * x + Math.cos(a) * y;
    }

    /**
     * The bands crossing a w×h region. With {@code sw = max(1, stripeWidth)} and
     * {@code phase = offset mod 2sw}, band k spans band coordinates
     * {@code [phase + k·2sw + sw, phase + k·2sw + 2sw]}. Returns a list of float[] polygons
     * {x0,y0,x1,y1,...}, one per band that covers a non-negligible area of the region.
     */
    public static java.util.List<float[]> bands(int w, int h, int stripeWidth, int deg, double offset) {
        // Example: w=10, h=4, 0°, width 2, offset 0: period 4, k0 = -1. Band -1 spans [-2,0], only
        // touches the edge and is dropped by area. Band 0 covers y 2..4 with area 20. Band 1
        // starts at 6 and ends the loop.
        java.util.List<float[]> out = new java.util.ArrayList<>();
        if (w <= 0 || h <= 0) return out;
        double sw = Math.max(1, stripeWidth);
        double period = sw * 2.0;
        double a = Math.toRadians(deg);
        double nx = -Math.sin(a), ny = Math.cos(a);
        // Range of band coordinates over the region's four corners.
        double[] cs = {0, nx * w, ny * h, nx * w + ny * h};
        double min = Math.min(Math.min(cs[0], cs[1]), Math.min(cs[2], cs[3]));
        double max = Math.max(Math.max(cs[0], cs[1]), Math.max(cs[2], cs[3]));
        // Lands in [0, period) even for negative offsets: -3 with period 8 gives 5.
        double phase = ((offset % period) + period) % period;
        // Starts a period early so a band that begins before the region is still produced.
        long k0 = (long) Math.floor((min - phase - period) / period);
        // Full-region rect + two half-planes per band; the rect edges clip infinities away.
        double[] rect = {0, 0, w, 0, w, h, 0, h};
        for (long k = k0; ; k++) {
            double lo = phase + k * period + sw;
            double hi = lo + sw;
            if (lo > max) break;
            if (hi < min) continue;
            double[] poly = clip(rect, nx, ny, lo, true);
            if (poly.length >= 6) poly = clip(poly, nx, ny, hi, false);
            if (poly.length >= 6) {
                float[] f = new float[poly.length];
                for (int i = 0; i < poly.length; i++) f[i] = (float) poly[i];
                // Drops zero-area slivers where a band only touches an edge or corner.
                if (area(f) > 1e-4) out.add(f);
            }
        }
        return out;
    }

    /** Keep the part where nx*x + ny*y ≥ c when {@code keepAbove}, otherwise where it is ≤ c. */
    static double[] clip(double[] poly, double nx, double ny, double c, boolean keepAbove) {
        int n = poly.length / 2;
        // One half-plane adds at most one vertex to a convex polygon, so n+2 vertices always fit.
        double[] out = new double[(n + 2) * 2];
        int m = 0;
        for (int i = 0; i < n; i++) {
            double x1 = poly[i * 2], y1 = poly[i * 2 + 1];
            double x2 = poly[((i + 1) % n) * 2], y2 = poly[((i + 1) % n) * 2 + 1];
            double d1 = (nx * x1 + ny * y1 - c) * (keepAbove ? 1 : -1);
            double d2 = (nx * x2 + ny * y2 - c) * (keepAbove ? 1 : -1);
            boolean in1 = d1 >= 0, in2 = d2 >= 0;
            if (in1) { out[m++] = x1; out[m++] = y1; }
            if (in1 != in2) {
                // Here d1 and d2 differ in sign, so d1 - d2 is non-zero and t lies in [0,1].
                double t = d1 / (d1 - d2);
                out[m++] = x1 + (x2 - x1) * t;
                out[m++] = y1 + (y2 - y1) * t;
            }
        }
        double[] r = new double[m];
        System.arraycopy(out, 0, r, 0, m);
        return r;
    }

    /**
     * Shoelace formula; abs makes the result independent of winding order.
     */
    static double area(float[] p) {
        double s = 0;
        int n = p.length / 2;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            s += p[i * 2] * p[j * 2 + 1] - p[j * 2] * p[i * 2 + 1];
        }
        return Math.abs(s) / 2.0;
    }
}
