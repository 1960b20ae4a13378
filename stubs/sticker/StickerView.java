// Stand-in for the sticker view library (not served here): only the members this app calls.
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A frame (its children, e.g. the photo, are drawn first) with stickers drawn on top. A touch on a
 * sticker selects it and drags it; two fingers scale and rotate the selected sticker; a touch
 * elsewhere clears the selection and is left to the children. A selected text sticker takes the
 * keyboard: typed text (from the input method or key events) goes at its end, delete takes the last
 * character off.
 */
public class StickerView extends FrameLayout {

    /** Told about selection changes and zooming of stickers. */
    public interface StickerListener {
        /** The selected sticker changed; null when nothing is selected. */
        void onStickerSelected(Sticker sticker);

        /** The sticker was scaled to the given overall scale. */
        void onStickerZooming(Sticker sticker, float zoom);
    }

    /** A {@link StickerListener} that ignores every event; override the ones needed. */
    public static class SimpleStickerListener implements StickerListener {
        @Override
        public void onStickerSelected(Sticker sticker) {
        }

        @Override
        public void onStickerZooming(Sticker sticker, float zoom) {
        }
    }

    /** Told whenever the selected sticker changes (null when the selection is cleared). */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(Sticker selected);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<OnSelectionChangedListener> selectionListeners = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StickerListener clickListener;
    private StickerListener stickerListener;
    private Sticker selected;

    private int mode = MODE_NONE;
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private float downDistance;
    private float downAngle;
    private final Matrix scalingMatrix = new Matrix();
    private float scalingStart = 1f;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setFocusableInTouchMode(true);
    }

    public void setOnStickerClickListener(StickerListener listener) {
        this.clickListener = listener;
    }

    public void setOnStickerListener(StickerListener listener) {
        this.stickerListener = listener;
    }

    public void addOnSelectionChangedListener(OnSelectionChangedListener listener) {
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void removeOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    /** All stickers, bottom first. */
    public List<Sticker> getStickers() {
        return Collections.unmodifiableList(stickers);
    }

    /** The sticker at the given position (bottom first), or null. */
    public Sticker getSticker(int index) {
        return index >= 0 && index < stickers.size() ? stickers.get(index) : null;
    }

    public Sticker getSelectedSticker() {
        return selected;
    }

    /** The selected sticker if it is a text sticker, else null. */
    public TextSticker getCurrentTextSticker() {
        return selected instanceof TextSticker ? (TextSticker) selected : null;
    }

    /** Adds the sticker centred on the view, at most half the view wide, and selects it. */
    public void addSticker(final Sticker sticker) {
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    addSticker(sticker);
                }
            });
            return;
        }
        placeCentered(sticker);
        stickers.add(sticker);
        select(sticker);
        invalidate();
    }

    private void placeCentered(Sticker sticker) {
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        float w = Math.max(sticker.getWidth(), 1);
        float h = Math.max(sticker.getHeight(), 1);
        float scale = Math.min(1f, Math.min(getWidth() / 2f / w, getHeight() / 2f / h));
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    /**
     * Stamps the drawable in the bottom-right corner (a quarter of the view wide at most). It is
     * not selectable and is not listed among the stickers.
     */
    public void addWatermark(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable == null) {
            return;
        }
        watermark = new DrawableSticker(drawable, "watermark");
        float w = Math.max(watermark.getWidth(), 1);
        float h = Math.max(watermark.getHeight(), 1);
        float scale = Math.min(1f, getWidth() / 4f / w);
        float margin = 8 * getResources().getDisplayMetrics().density;
        watermark.getMatrix().postScale(scale, scale);
        watermark.getMatrix().postTranslate(getWidth() - w * scale - margin, getHeight() - h * scale - margin);
        invalidate();
    }

    private DrawableSticker watermark;

    public void clearSelection() {
        select(null);
        invalidate();
    }

    /** Remembers the selected sticker's current size; {@link #setStickerScale} scales from it. */
    public void beginScaling() {
        if (selected != null) {
            scalingMatrix.set(selected.getMatrix());
            scalingStart = selected.getCurrentScale();
        }
    }

    /** Scales the selected sticker about its centre to the given overall scale. */
    public void setStickerScale(float scale) {
        if (selected == null || scalingStart <= 0f || scale <= 0f) {
            return;
        }
        selected.getMatrix().set(scalingMatrix);
        float[] center = selected.getMappedCenter();
        float factor = scale / scalingStart;
        selected.getMatrix().postScale(factor, factor, center[0], center[1]);
        invalidate();
    }

    private void select(Sticker sticker) {
        if (sticker == selected) {
            return;
        }
        selected = sticker;
        if (sticker instanceof TextSticker && requestFocus()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this, 0);
        }
        if (clickListener != null) {
            clickListener.onStickerSelected(sticker);
        }
        if (stickerListener != null) {
            stickerListener.onStickerSelected(sticker);
        }
        for (OnSelectionChangedListener listener : new ArrayList<>(selectionListeners)) {
            listener.onSelectionChanged(sticker);
        }
    }

    private void notifyZooming(Sticker sticker) {
        float zoom = sticker.getCurrentScale();
        if (clickListener != null) {
            clickListener.onStickerZooming(sticker, zoom);
        }
        if (stickerListener != null) {
            stickerListener.onStickerZooming(sticker, zoom);
        }
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // a touch that starts on a sticker belongs to the stickers, not to the children; a touch
        // elsewhere clears the selection and goes on to the children
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (findStickerAt(ev.getX(), ev.getY()) != null) {
            return true;
        }
        if (selected != null) {
            select(null);
            invalidate();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Sticker hit = findStickerAt(event.getX(), event.getY());
                if (hit != null) {
                    // the touched sticker comes to the top (before listeners look up positions)
                    stickers.remove(hit);
                    stickers.add(hit);
                }
                select(hit);
                invalidate();
                if (hit == null) {
                    mode = MODE_NONE;
                    return false;
                }
                mode = MODE_DRAG;
                downMatrix.set(hit.getMatrix());
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                if (selected != null && event.getPointerCount() >= 2) {
                    mode = MODE_ZOOM;
                    downMatrix.set(selected.getMatrix());
                    downDistance = distance(event);
                    downAngle = angle(event);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (selected == null) {
                    return false;
                }
                if (mode == MODE_DRAG) {
                    selected.getMatrix().set(downMatrix);
                    selected.getMatrix().postTranslate(event.getX() - downX, event.getY() - downY);
                    invalidate();
                } else if (mode == MODE_ZOOM && event.getPointerCount() >= 2 && downDistance > 0f) {
                    float px = (event.getX(0) + event.getX(1)) / 2f;
                    float py = (event.getY(0) + event.getY(1)) / 2f;
                    float factor = distance(event) / downDistance;
                    selected.getMatrix().set(downMatrix);
                    selected.getMatrix().postScale(factor, factor, px, py);
                    selected.getMatrix().postRotate(angle(event) - downAngle, px, py);
                    notifyZooming(selected);
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // the remaining finger drags from where it is now
                if (selected != null) {
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mode = MODE_DRAG;
                    downMatrix.set(selected.getMatrix());
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mode = MODE_NONE;
                return selected != null;
            }
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Takes {@code deleted} characters off the selected text sticker's end and puts {@code typed} there. */
    private boolean type(CharSequence typed, int deleted) {
        TextSticker sticker = getCurrentTextSticker();
        if (sticker == null) {
            return false;
        }
        String text = sticker.getText();
        sticker.setText(text.substring(0, Math.max(text.length() - deleted, 0)) + typed).resizeText();
        invalidate();
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                return type(text, 0);
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                return type("", beforeLength);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int c = event.getUnicodeChar();
        if (keyCode == KeyEvent.KEYCODE_DEL ? type("", 1) : c > 0 && type(String.valueOf((char) c), 0)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (watermark != null) {
            watermark.draw(canvas);
        }
        if (selected != null) {
            float[] corners = {0, 0, selected.getWidth(), 0, selected.getWidth(), selected.getHeight(), 0, selected.getHeight()};
            selected.getMatrix().mapPoints(corners);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], borderPaint);
            }
        }
    }
}
