package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that paints a rounded rectangle with a shadow layer from ShadowParams, inset on the
 * edges chosen by the params' flag bits.
 */
public class ShadowDrawable extends Drawable {

    private ShadowParams shadowParams;
    private RectF shadowRect;

    private RectF bounds;

    private int width;
    private int height;

    private int inset;
    private Paint paint;

    private float cornerRadiusX;
    private float cornerRadiusY;

    /**
     * Used on the second draw pass: SRC_OUT keeps the source only where the destination is
     * transparent.
     */
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    public ShadowDrawable(ShadowParams shadowParams, int color, float cornerRadiusX, float cornerRadiusY) {
        super();

        this.bounds = new RectF();
        this.shadowParams = shadowParams;
        // Twice the shadow spread. Example: radius 4 with offsets 0 and 3 gives spread 7 and inset
        // 14.
        this.inset = this.shadowParams.getTotalSpread();
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The shadow's radius, offsets and color come from the params; the fill color comes from
        // the constructor argument.
        paint.setShadowLayer(shadowParams.getShadowRadius(), shadowParams.getOffsetX(), shadowParams.getOffsetY(), shadowParams.getShadowColor());
        shadowRect = new RectF();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty or inverted bounds are ignored, leaving the previous shadowRect in place (an empty
        // rect before the first valid bounds).
        if((bounds.right - bounds.left) > 0 && (bounds.bottom - bounds.top) > 0){
            this.bounds.left = bounds.left;
            this.bounds.right = bounds.right;
            this.bounds.top = bounds.top;
            this.bounds.bottom = bounds.bottom;

            width = (int) (this.bounds.right - this.bounds.left);
            height = (int) (this.bounds.bottom - this.bounds.top);

            // The rectangle is built in local coordinates starting at 0,0, not at bounds.left and
            // bounds.top.
            int left = 0;
            int top = 0;
            int right = width;
            int bottom = height;
            int alpha = shadowParams.getAlpha();

            // The flag value holds one hex digit per edge: 0x1 left, 0x10 top, 0x100 right, 0x1000
            // bottom. Example: flags 0x1111, inset 14 and 100 by 50 bounds give the rect (14, 14,
            // 86, 36).
            if((alpha & 0x1) == 0x1) {
                left = inset;
            }
            if((alpha & 0x10) == 0x10) {
                top = inset;
            }
            if((alpha & 0x100) == 0x100) {
                right -= inset;
            }
            if((alpha & 0x1000) == 0x1000) {
                bottom -= inset;
            }

            shadowRect = new RectF(left, top, right, bottom);
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setXfermode(null);
        canvas.drawRoundRect(shadowRect, cornerRadiusX, cornerRadiusY, paint);
        paint.setXfermode(clearMode);
        // Where the first pass left opaque fill, SRC_OUT gives a result alpha of source alpha
        // times zero, so the rectangle's area becomes transparent and mostly the shadow around it
        // remains.
        canvas.drawRoundRect(shadowRect, cornerRadiusX, cornerRadiusY, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
