/*
 * Shows a drawable through a matrix made of two parts: a base matrix that places the image for the
 * chosen scale type, and a second matrix that builds up the user's pans, zooms and rotations.
 * Touch events go to a pinch detector, an optional two-finger rotation step and a tap/scroll
 * detector, and each of these changes the second matrix. Changing the drawable, the view size or
 * the scale type rebuilds the base placement and throws away every gesture made so far. Each
 * change ends in one routine that can correct the position and then draws base followed by
 * gestures.
 */
package galvinex.com.common.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view that the user can pan, pinch-zoom (between {@link #getMinimumScale()} and
 * {@link #getMaximumScale()}; a double tap toggles the medium scale) and, when enabled, rotate with
 * two fingers. With bounds checking on, the image is kept from being dragged out of the view.
 * The scale type given with {@link #setScaleType} places the image first; gestures then apply on
 * top of that placement.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Bounds for userScale; zoomBy clamps to the minimum and maximum, and a double tap toggles
     * between the medium and minimum scales.
     */
    private float minimumScale = 1.0f;
    private float mediumScale = 1.75f;
    private float maximumScale = 3.0f;
    private boolean needRotation;
    private boolean needCheckBounds = true;

    private ScaleType baseScaleType = ScaleType.FIT_CENTER;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds only the gesture transforms, applied after baseMatrix; cleared by resetMatrix.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused buffer for base times gestures, so nothing is allocated on each redraw.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Product of all zoom factors applied since the last reset; rotation and panning do not change
     * it.
     */
    private float userScale = 1.0f;
    /**
     * NaN means no earlier two-finger angle, so the next one only records a start value.
     */
    private float lastAngle = Float.NaN;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The image matrix only takes effect in MATRIX mode, so the real ImageView is kept in it
        // while the chosen type is kept in baseScaleType.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While a pinch is in progress, finger movement is not also used as a pan.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the old position minus the new one, so they are
                // negated to move the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Example: at 1.0 the target is 1.75 and the factor is 1.75; at 2.5 the target is
                // 1.0 and the factor is 0.4.
                float target = userScale < mediumScale ? mediumScale : minimumScale;
                zoomBy(target / userScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setNeedRotation(boolean needRotation) {
        this.needRotation = needRotation;
    }

    public void setNeedCheckBounds(boolean needCheckBounds) {
        this.needCheckBounds = needCheckBounds;
    }

    public float getMinimumScale() {
        return minimumScale;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public float getMaximumScale() {
        return maximumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    /** The current zoom factor on top of the scale-type placement. */
    public float getScale() {
        return userScale;
    }

    @Override
    public ScaleType getScaleType() {
        return baseScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX is rejected because the view needs it itself; the baseMatrix check covers calls
        // from the superclass constructor, before fields exist.
        if (scaleType == null || scaleType == ScaleType.MATRIX || baseMatrix == null) {
            return;
        }
        baseScaleType = scaleType;
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The pinch detector runs before the gesture detector so isInProgress is up to date when
        // onScroll asks.
        scaleDetector.onTouchEvent(event);
        if (needRotation) {
            rotateWithFingers(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void rotateWithFingers(MotionEvent event) {
        // Resetting the angle when a finger lifts stops the next two-finger touch from jumping by
        // the difference from the old angle.
        if (event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            lastAngle = Float.NaN;
            return;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (!Float.isNaN(lastAngle)) {
            float px = (event.getX(0) + event.getX(1)) / 2f;
            float py = (event.getY(0) + event.getY(1)) / 2f;
            // Rotates by the change since the last event, around the midpoint between the two
            // fingers.
            suppMatrix.postRotate(angle - lastAngle, px, py);
            applyMatrix();
        }
        lastAngle = angle;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = userScale * factor;
        // Example: userScale 2.8 and factor 1.2 gives a target of 3.36, so the factor becomes
        // 3/2.8 ≈ 1.071 and userScale ends at exactly 3.0.
        if (target < minimumScale) {
            factor = minimumScale / userScale;
        } else if (target > maximumScale) {
            factor = maximumScale / userScale;
        }
        userScale *= factor;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    private void resetMatrix() {
        if (baseMatrix == null) {
            // called by the ImageView constructor, before this class is initialised
            return;
        }
        Drawable drawable = getDrawable();
        // Gestures and userScale are cleared together, so userScale keeps matching the zoom held
        // in suppMatrix.
        suppMatrix.reset();
        userScale = 1.0f;
        baseMatrix.reset();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // When the view has not been measured or there is no image size, the identity base is
        // drawn; onSizeChanged runs this again later.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float sx = viewWidth / dw;
        float sy = viewHeight / dh;
        switch (baseScaleType) {
            case CENTER: {
                baseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
                break;
            }
            case CENTER_CROP: {
                float s = Math.max(sx, sy);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((viewWidth - dw * s) / 2f, (viewHeight - dh * s) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // The 1.0 cap never enlarges the image. Example: a 400x300 image in a 1000x800
                // view keeps scale 1 and is offset by (300, 250).
                float s = Math.min(1.0f, Math.min(sx, sy));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((viewWidth - dw * s) / 2f, (viewHeight - dh * s) / 2f);
                break;
            }
            case FIT_XY: {
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.FILL);
                break;
            }
            case FIT_START: {
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.START);
                break;
            }
            case FIT_END: {
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.END);
                break;
            }
            // FIT_CENTER and any other type get centred fitting, since MATRIX can never be stored
            // here.
            default: {
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
                break;
            }
        }
        applyMatrix();
    }

    /** Keeps the image covering the view where it is larger, and centred where it is smaller. */
    private void checkBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Maps the image bounds through base then gestures to find where the image is now drawn on
        // screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        m.mapRect(rect);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // Example with a 1000-wide view: an 800-wide rect at left 50 moves by 50 so it is centred
        // at 100; a 1500-wide rect at left -600 (right 900) moves by 100 so its right edge meets
        // the view edge.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into suppMatrix, so it stays in place for later gestures.
        suppMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        // Bounds are corrected before drawMatrix is built, so a frame outside the limits is never
        // drawn.
        if (needCheckBounds) {
            checkBounds();
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }
}
