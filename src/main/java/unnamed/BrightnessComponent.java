/*
 * Inflates a slider that drives a brightness value on the host, starting from the value saved in
 * GeneralStorage. The bar is inverted: progress 0 means brightness 1.0 and full progress means
 * 0.0. Each progress change is pushed to the host through setSlideOffset, and the value is saved
 * only when the touch ends. brightnessBar is null until createView runs, so setupSeekBar and both
 * conversions depend on createView having been called first.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.common.base.OnSlideListener;

/**
 * Create a SeekBar to take control over the brightness of Fragment in which this Component is attached.
 */
public class BrightnessComponent {
    private Context context;
    private GeneralStorage storage;
    private SeekBar brightnessBar;
    private OnSlideListener host;

    public BrightnessComponent(Context context, OnSlideListener host) {
        this.context = context;
        this.host = host;
        this.storage = new GeneralStorage(context);
    }

    private void setupSeekBar() {
        float brightness = storage.getBrightness();
        // Progress is set before the listener is attached, so restoring the saved value does not
        // push it to the host here.
        brightnessBar.setProgress(brightnessToProgress(brightness));
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last value sent to the host and starts at full brightness.
            private float currentBrightness = 1.0f;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made in code after setup reach the host as
                // well.
                currentBrightness = progressToBrightness(progress);
                host.setSlideOffset(currentBrightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving once at release avoids a storage write for every step of a drag.
                storage.setBrightness(progressToBrightness(seekBar.getProgress()));
            }
        });
    }

    /**
     * Maps progress to brightness with higher progress meaning darker: with max 100, progress 25
     * gives (100 - 25) / 100 = 0.75, and progress 0 gives 1.0.
     */
    private float progressToBrightness(float progress) {
        float max = brightnessBar.getMax();
        return (max - progress) / max;
    }

    private int brightnessToProgress(float brightness) {
        // Reverse of progressToBrightness. With max 100, brightness 0.75 gives progress 25,
        // rounded to the nearest int.
        return Math.round((1.0f - brightness) * brightnessBar.getMax());
    }

    /**
     * attachToRoot is false, so the container only supplies layout params and the caller attaches
     * the view.
     */
    public View createView(@Nullable ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.menu_component_bright,
                container, false);
        brightnessBar = v.findViewById(R.id.bottom_menu_brightness_pb);
        setupSeekBar();
        return v;
    }
}
