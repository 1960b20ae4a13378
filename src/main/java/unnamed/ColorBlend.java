/*
 * Colour helpers on packed ARGB ints: blend composites a top colour over a bottom one, and
 * withAlpha swaps a colour's alpha byte.
 */
package unnamed;

import android.graphics.Color;

public final class ColorBlend {
    private static final ThreadLocal<double[]> scratch = new ThreadLocal<>();

    public static int blend(int bottom, int top) {
        int topAlpha = Color.alpha(top);
        int bottomAlpha = Color.alpha(bottom);
        int outAlpha = blendAlpha(bottomAlpha, topAlpha);

        return Color.argb(
                outAlpha,
                blendChannel(Color.red(bottom), bottomAlpha, Color.red(top), topAlpha, outAlpha),
                blendChannel(Color.green(bottom), bottomAlpha, Color.green(top), topAlpha, outAlpha),
                blendChannel(Color.blue(bottom), bottomAlpha, Color.blue(top), topAlpha, outAlpha)
        );
    }

    /**
     * Combines the two alphas so the result covers at least as much as either one, e.g. top 128
     * over bottom 0 gives 255 - 127*255/255 = 128.
     */
    private static int blendAlpha(int bottomAlpha, int topAlpha) {
        return 255 - (((255 - topAlpha) * (255 - bottomAlpha)) / 255);
    }

    // Alpha-weighted mix of both channels, normalised by the resulting alpha.
    private static int blendChannel(int bottomChannel, int bottomAlpha, int topChannel, int topAlpha, int outAlpha) {
        // Both alphas are 0 only here; returning early avoids dividing by zero.
        if (outAlpha == 0) {
            return 0;
        }
        // Integer division truncates, so a fully opaque top channel 255 gives (255*255*255 + 0) /
        // (255*255) = 255 exactly.
        return (topChannel * 255 * topAlpha + bottomChannel * bottomAlpha * (255 - topAlpha)) / (outAlpha * 255);
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Clears the top byte, then ORs in the new alpha, e.g. 0xFF112233 with 0x80 becomes
        // 0x80112233.
        return color & 0x00ffffff | (alpha << 24);
    }
}
