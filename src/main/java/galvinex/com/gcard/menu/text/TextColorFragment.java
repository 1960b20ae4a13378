/*
 * Shows the colour picker menu. Factory packs the starting colour and an
 * OnColorSeekbarChangeListener into the arguments, and onViewCreated positions the
 * ColorPickerSeekBar at that colour and hands it the listener, which then receives the colours the
 * user picks. The close button asks the card fragment to remove the primary menu. Looked-up views
 * are cached by id until the view is destroyed.
 */
package galvinex.com.gcard.menu.text;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import galvinex.com.gcard.R;
import galvinex.com.gcard.menu.BaseMenuFragment;

import java.io.Serializable;
import java.util.HashMap;

public final class TextColorFragment extends BaseMenuFragment {

    public static final Factory Factory = new Factory();

    private HashMap<Integer, View> viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_menu_color, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) findCachedViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextColorFragment.this.getGCardFragment().removePrimaryMenu();
            }
        });
        Bundle arguments = getArguments();
        ColorPickerSeekBar.OnColorSeekbarChangeListener listener =
                (ColorPickerSeekBar.OnColorSeekbarChangeListener) (arguments != null
                        ? arguments.getSerializable("listener") : null);
        Bundle colorArguments = getArguments();
        // The colour was stored as a boxed Integer under "color"; without arguments it falls back
        // to 0.
        int color = colorArguments != null ? colorArguments.getInt("color", 0) : 0;
        ((ColorPickerSeekBar) findCachedViewById(R.id.colorSB)).setColor(color);
        ((ColorPickerSeekBar) findCachedViewById(R.id.colorSB)).setOnColorSeekbarChangeListener(listener);
    }

    /**
     * Creates the map lazily and caches each lookup by id; with no root view it returns null and
     * caches nothing. A lookup that finds no view is cached as null and retried on the next call.
     */
    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps a recreated view from receiving the old view
        // objects.
        clearFindViewByIdCache();
    }

    public TextColorFragment() {
        super();
    }

    public static final class Factory {

        public final TextColorFragment newInstance(int color, ColorPickerSeekBar.OnColorSeekbarChangeListener l) {
            TextColorFragment fragment = new TextColorFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("color", (Serializable) Integer.valueOf(color));
            bundle.putSerializable("listener", (Serializable) l);
            fragment.setArguments(bundle);
            return fragment;
        }

        private Factory() {
            super();
        }
    }
}
