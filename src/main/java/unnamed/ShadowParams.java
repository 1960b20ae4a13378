package unnamed;

import java.io.Serializable;

/**
 * Chained-setter settings for ShadowDrawable: shadow radius, offsets, shadow color and per-edge
 * flag bits. getSpread and getTotalSpread derive the inset from radius and offsets.
 */
public class ShadowParams implements Serializable {

    private int alpha;
    private int radius;
    private int offsetX;
    private int offsetY;
    /**
     * One hex digit per edge flag; the default 0x1111 sets all four, so every edge is inset.
     */
    private int shadowAlpha = 0x1111;

    /**
     * Returns the edge flags, not the value passed to setShadowColor.
     */
    public int getAlpha() {
        return shadowAlpha;
    }

    public ShadowParams setAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        return this;
    }

    public int getTotalSpread() {
        return getSpread() * 2;
    }

    public int getSpread() {
        // With no positive radius the spread is 0; otherwise it is the larger offset plus the
        // radius. Example: radius 4, offsetX 0, offsetY 3 gives 7.
        return radius <= 0 ? 0 : Math.max(offsetX, offsetY) + radius;
    }

    /**
     * Returns the value stored in the field named alpha, which ShadowDrawable passes as the shadow
     * layer color.
     */
    public int getShadowColor() {
        return alpha;
    }

    public ShadowParams setShadowColor(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public int getShadowRadius() {
        return radius;
    }

    public ShadowParams setShadowRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public ShadowParams setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
