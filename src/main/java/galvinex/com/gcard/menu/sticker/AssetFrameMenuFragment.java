/*
 * Supplies the frame item type and the frames asset folder to BaseAssetStickerMenuFragment, which
 * turns each file in that folder into a frame item. It keeps its own view cache, which
 * onDestroyView empties.
 */
package galvinex.com.gcard.menu.sticker;

import android.view.View;

import galvinex.com.gcard.menu.sticker.entity.GCardItem;

import java.util.HashMap;

public final class AssetFrameMenuFragment extends BaseAssetStickerMenuFragment {
    private HashMap viewCache;

    @Override
    public int getItemType() {
        return GCardItem.Companion.getTYPE_FRAME();
    }

    /**
     * Returns null when there is no root view; an id that is not found is stored as null and
     * looked up again on the next call.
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
    public String getAssetFolder() {
        return "frames";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
