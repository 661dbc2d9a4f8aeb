/*
 * Scans only the central pixels; a frame under two pixels wide or high gives false.
 */
package com.d.a.a;

/**
 * Stand-in for the face detector, a plain one for this host (android.media.FaceDetector finds
 * nothing there). A frame shows a face when at least 30% of the pixels in its middle (the
 * centre half of the width and of the height) are skin-toned.
 */
public class b_2 implements a_2 {

    static final float SKIN_SHARE = 0.3F;

    @Override
    public boolean a(int[] argb, int width, int height) {
        int skin = 0;
        int total = 0;
        for (int y = height / 4; y < height * 3 / 4; y++) {
            for (int x = width / 4; x < width * 3 / 4; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                // Skin of any shade: not near black, red above green above blue, and not grey.
                if (r > 50 && g > 25 && b > 10 && r - g >= 10 && g >= b && r - b >= 25) {
                    skin++;
                }
                total++;
            }
        }
        return total > 0 && skin >= total * SKIN_SHARE;
    }
}
