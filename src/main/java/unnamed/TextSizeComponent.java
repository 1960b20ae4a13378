/*
 * Shows a seek bar that sets a text-size multiplier centred on 1. createView inflates the layout
 * and must run before the seek bar helpers, which read seekBar's max. The bar starts at the stored
 * multiplier. Each move maps the progress to a multiplier and passes it to the OnScrollListener's
 * onScroll2, and releasing the bar saves the last multiplier and reports an analytics event.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.R;
import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.common.base.OnScrollListener;

public class TextSizeComponent {
    private Context context;
    private OnScrollListener listener;
    private GeneralStorage storage;
    private SeekBar seekBar;

    public TextSizeComponent(Context context, OnScrollListener listener) {
        this.context = context;
        this.listener = listener;
        storage = new GeneralStorage(context);
    }

    public View createView(ViewGroup parent) {
        // Not attached to the parent; the caller adds the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.menu_component_text_size, parent, false);

        seekBar = (SeekBar) view.findViewById(R.id.bottom_menu_text_size_pb);
        setupSeekBar();

        return view;
    }

    private void setupSeekBar() {
        final float textSizeChange = storage.getTextSizeChange();

        // Set before the listener is attached, so restoring the stored value does not call
        // onScroll2.
        seekBar.setProgress(textSizeToProgress(textSizeChange));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the stored value so that a touch with no movement saves that value back
            // unchanged.
            private float textSize = textSizeChange;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progressToTextSize(progress);
                listener.onScroll2(textSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the last value mapped in onProgressChanged, or the restored value if none.
                storage.setTextSizeChange(textSize);
                Analytics.report(seekBar.getContext(), "WidgetTextSizeChanged");
            }
        });
    }

    private float progressToTextSize(float progress) {
        // The max is halved with integer division first; with max 200, progress 120 gives 1 +
        // 0.005 * 20 = 1.1, and progress 0 gives 0.5.
        return 1 + 0.005f * (progress - seekBar.getMax() / 2);
    }

    /**
     * Inverse of progressToTextSize; 200 is 1 / 0.005. With max 200, 1.1 gives 100 + 20 = 120,
     * rounded to the nearest int.
     */
    private int textSizeToProgress(float textSize) {
        return Math.round(seekBar.getMax() / 2 + (textSize - 1) * 200);
    }
}
