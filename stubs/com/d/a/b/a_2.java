package com.d.a.b;

/**
 * Stand-in for the preview frame converter, a plain one for this host: turns an NV21 frame (the
 * camera preview format) into ARGB pixels, row by row, with full-range BT.601 (JPEG) colours.
 */
public final class a_2 {

    public static int[] a(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            // One V,U pair serves each 2x2 block; the pairs follow the Y plane.
            int uv = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xFF;
                int v = (nv21[uv + (x & ~1)] & 0xFF) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xFF) - 128;
                int r = clamp(lum + Math.round(1.402F * v));
                int g = clamp(lum - Math.round(0.344136F * u + 0.714136F * v));
                int b = clamp(lum + Math.round(1.772F * u));
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
