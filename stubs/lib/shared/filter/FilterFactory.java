// Stand-in written for this project: the outside filter library is served by no registry.
package lib.shared.filter;

import android.content.Context;

import lib.shared.filter.effects.ImageFilter;

/**
 * The filter screen's 18 choices: 0 is the image as it is, 1..17 are rows of one parameter table
 * read by ImageFilter's shader.
 */
public final class FilterFactory {
    public static final int COUNT = 18;

    /**
     * saturation, contrast, brightness, tint r, g, b, sepia, invert, fade, vignette.
     * Row i is position i + 1.
     */
    private static final float[][] EFFECTS = {
            {0.00f, 1.00f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.00f, 0.0f}, // 1 greyscale
            {1.00f, 1.00f, 0.00f, 1.00f, 1.00f, 1.00f, 1.0f, 0f, 0.00f, 0.0f}, // 2 sepia
            {1.00f, 1.00f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 1f, 0.00f, 0.0f}, // 3 invert
            {1.10f, 1.00f, 0.02f, 1.10f, 1.00f, 0.85f, 0.0f, 0f, 0.00f, 0.0f}, // 4 warm
            {1.00f, 1.00f, 0.00f, 0.88f, 1.00f, 1.12f, 0.0f, 0f, 0.00f, 0.0f}, // 5 cool
            {1.10f, 1.50f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.00f, 0.0f}, // 6 high contrast
            {0.70f, 0.85f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.15f, 0.0f}, // 7 faded
            {0.90f, 0.90f, 0.00f, 1.05f, 1.00f, 0.90f, 0.5f, 0f, 0.10f, 0.5f}, // 8 vintage
            {1.60f, 1.10f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.00f, 0.0f}, // 9 vivid
            {0.00f, 1.60f, -0.05f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.00f, 0.6f}, // 10 noir
            {1.00f, 0.95f, 0.12f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.00f, 0.0f}, // 11 bright
            {0.80f, 1.15f, -0.10f, 0.95f, 1.00f, 1.05f, 0.0f, 0f, 0.00f, 0.4f}, // 12 moody
            {1.00f, 1.00f, 0.00f, 1.12f, 0.95f, 1.02f, 0.0f, 0f, 0.05f, 0.0f}, // 13 rose
            {1.00f, 1.15f, 0.00f, 0.92f, 1.08f, 0.90f, 0.0f, 0f, 0.00f, 0.0f}, // 14 green cross
            {1.30f, 1.25f, 0.00f, 1.00f, 1.00f, 1.00f, 0.0f, 0f, 0.00f, 0.8f}, // 15 lomo
            {0.00f, 1.05f, 0.00f, 0.75f, 0.95f, 1.25f, 0.0f, 0f, 0.00f, 0.0f}, // 16 cyanotype
            {1.20f, 1.00f, 0.05f, 1.10f, 1.00f, 0.80f, 0.3f, 0f, 0.00f, 0.0f}, // 17 golden
    };

    private FilterFactory() {
    }

    /** A new filter for a position 0..17, null for any other. */
    public static ImageFilter createFilter(Context context, int position) {
        if (position == 0) {
            return new ImageFilter();
        }
        if (position < 0 || position > EFFECTS.length) {
            return null;
        }
        return new ImageFilter(EFFECTS[position - 1]);
    }
}
