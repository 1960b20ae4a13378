/*
 * Shows a single seek bar and passes its position to the owning GreetingCardFragment as a fraction
 * of the bar's maximum. The listener is attached once the view exists. It calls onScaleChanged on
 * every progress change, whether the user made it or not, and ignores the start and stop of
 * touches. Views come from an id cache that onDestroyView clears.
 */
package galvinex.com.gcard.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import galvinex.com.gcard.GreetingCardFragment;
import galvinex.com.gcard.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class RotateMenuFragment extends BaseMenuFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null?inflater.inflate(R.layout.fragment_menu_rotate, container, false):null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SeekBar) this.getViewById(R.id.seekBar)).setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) (new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                GreetingCardFragment fragment = getGCardFragment();
                SeekBar bar = (SeekBar) RotateMenuFragment.this.getViewById(R.id.seekBar);
                Intrinsics.checkExpressionValueIsNotNull(bar, "seekBar");
                // Turns progress into a fraction from 0 to 1: progress 30 with a max of 120 gives
                // 0.25. Both operands are floats, so a max of 0 gives NaN or infinity instead of
                // throwing an exception.
                fragment.onScaleChanged((float) progress / (float) bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        }));
    }

    /**
     * Uses the same id cache as the other menus: a null root view returns null without caching,
     * and an id that is not found is looked up again on each call.
     */
    @Override
    public View getViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
