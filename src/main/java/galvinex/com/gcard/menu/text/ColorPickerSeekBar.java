/*
 * A SeekBar that acts as a colour picker: it paints its own track with a colour gradient, turns
 * the user's drag position into an opaque colour, and can be positioned from a colour with
 * setColor. Every constructor registers the bar as its own change listener. It forwards drag
 * results and touch start and stop to an optional OnColorSeekbarChangeListener. drawGradient runs
 * on each size change because the gradient's length depends on the measured width.
 */
package galvinex.com.gcard.menu.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.io.Serializable;

public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private OnColorSeekbarChangeListener listener;

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawGradient();
    }

    /**
     * The eight colour stops are spread evenly because the positions array is null, over the
     * measured width less the thumb width; CLAMP repeats the end colours beyond that. The maximum
     * of 1791 is 7 × 256 − 1, which gives the seven segments read by onProgressChanged.
     */
    public void drawGradient() {
        LinearGradient gradient = new LinearGradient(0.0F, 0.0F, getMeasuredWidth() - getThumb().getIntrinsicWidth(),
                0.0F, new int[]{-16777216, -16776961, -16711936, -16711681, -65536, -65281, -256, -1}, null,
                Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(gradient);
        setProgressDrawable(drawable);
        setMax(1791);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so setColor's programmatic setProgress never reaches the
        // listener. Example: progress 300 falls in the second segment, giving green 300 % 256 =
        // 44, blue 255 − 44 = 211 and red 0.
        if (listener != null && fromUser) {
            // Map the progress onto seven 256-step segments of the gradient
            int red = 0;
            int green;
            int blue = progress;
            if (progress < 256) {
                green = 0;
            } else if (progress < 512) {
                green = progress % 256;
                blue = 255 - green;
            } else if (progress < 768) {
                blue = progress % 256;
                green = 255;
            } else if (progress < 1024) {
                red = progress % 256;
                green = 255 - red;
                blue = green;
            } else if (progress < 1280) {
                blue = progress % 256;
                green = 0;
                red = 255;
            } else if (progress < 1536) {
                green = progress % 256;
                blue = 255 - green;
                red = 255;
            } else if (progress >= 1792) {
                green = 0;
                blue = 0;
            } else {
                blue = progress % 256;
                green = 255;
                red = 255;
            }
            listener.onColorChanged(seekBar, Color.argb(255, red, green, blue), fromUser);
        }
    }

    /**
     * Builds a progress value by adding a red part, a green part and blue. The red part is 1024 at
     * full red, else red + 768; the green part is 512 at full green, else green + 256. Alpha is
     * masked off. Example: yellow, with red and green 255 and blue 0, gives 1024 + 512 = 1536,
     * which onProgressChanged maps back to red 255, green 255, blue 0.
     */
    public void setColor(int color) {
        int rgb = color & 0xffffff;
        int red = rgb >> 16 & 0xff;
        int blue = rgb & 0xff;
        int green = rgb >> 8 & 0xff;
        int progress = 0;
        if (red > 0) {
            if (red == 255) {
                progress = 1024;
            } else {
                red += 768;
                progress = red;
            }
        }
        if (green > 0) {
            if (green == 255) {
                progress += 512;
            } else {
                green += 256;
                progress += green;
            }
        }
        // Sets the maximum here too because drawGradient only runs on a size change; with the
        // default maximum of 100 the progress would be clamped.
        setMax(1791);
        setProgress(progress + blue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener == null) {
            return;
        }
        listener.onColorChangeStart(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener == null) {
            return;
        }
        listener.onColorChangeStop(seekBar);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnSeekBarChangeListener(this);
    }

    public ColorPickerSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnSeekBarChangeListener(this);
    }

    public ColorPickerSeekBar(Context context) {
        super(context);
        setOnSeekBarChangeListener(this);
    }

    /**
     * Extends Serializable so an instance can be stored in fragment arguments, as
     * TextColorFragment does.
     */
    public interface OnColorSeekbarChangeListener extends Serializable {

        void onColorChanged(SeekBar seekbar, int color, boolean fromUser);

        void onColorChangeStart(SeekBar seekbar);

        void onColorChangeStop(SeekBar seekbar);
    }
}
