/*
 * Shows the top-level editing menu and sends each of its four buttons to a follow-up screen.
 * onViewCreated attaches one shared click listener to all four buttons. The listener branches on
 * the clicked view's id: three buttons hand a new menu fragment to the owning GreetingCardFragment
 * through showSecondaryMenu, and the fourth starts ImageChooseActivity. Views are found through a
 * per-fragment id cache that onDestroyView empties, so a recreated view hierarchy is searched
 * afresh.
 */
package galvinex.com.gcard.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import galvinex.com.gcard.ImageChooseActivity;
import galvinex.com.gcard.R;
import galvinex.com.gcard.menu.sticker.BaseServerStickerMenuFragment;
import galvinex.com.gcard.menu.sticker.entity.GCardItem;
import galvinex.com.gcard.menu.text.TextMenuFragment;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MenuFragment extends BaseMenuFragment {
    private HashMap viewCache;

    /**
     * One listener serves all four buttons, and a view whose id matches none of the branches does
     * nothing.
     */
    private final View.OnClickListener clickListener = (new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Intrinsics.checkExpressionValueIsNotNull(v, "v");
            int id = v.getId();
            if (id == R.id.btn_frame) {
                // Frames skip the subtype menu and open the server-backed sticker menu directly,
                // passing the frame type.
                getGCardFragment().showSecondaryMenu((BaseMenuFragment) BaseServerStickerMenuFragment.Companion.newInstance(GCardItem.Companion.getTYPE_FRAME()));
            } else if (id == R.id.btn_sticker) {
                getGCardFragment().showSecondaryMenu((BaseMenuFragment) new SubTypeMenuFragment());
            } else if (id == R.id.btn_text) {
                getGCardFragment().showSecondaryMenu((BaseMenuFragment) new TextMenuFragment());
            } else if (id == R.id.btn_change) {
                ImageChooseActivity.Companion companion = ImageChooseActivity.Companion;
                Context context = getContext();
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                companion.start(context);
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater gives this fragment no view.
        return inflater != null?inflater.inflate(R.layout.fragment_main_menu, container, false):null;
    }

    /**
     * Each id must name a LinearLayout in fragment_main_menu; if an id is missing, the lookup
     * returns null and the setOnClickListener call throws.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LinearLayout) this.getViewById(R.id.btn_frame)).setOnClickListener(this.clickListener);
        ((LinearLayout) this.getViewById(R.id.btn_sticker)).setOnClickListener(this.clickListener);
        ((LinearLayout) this.getViewById(R.id.btn_text)).setOnClickListener(this.clickListener);
        ((LinearLayout) this.getViewById(R.id.btn_change)).setOnClickListener(this.clickListener);
    }

    /**
     * Checks the cache first and otherwise calls findViewById on the fragment's root view. With no
     * root view it returns null and caches nothing. A failed findViewById stores null, which later
     * reads as a miss, so that id is searched again on the next call.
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
        // Cached views belong to the destroyed hierarchy, and clearing them stops stale references
        // from hiding the views of a later onCreateView.
        this.clearViewCache();
    }
}
