/*
 * Builds the item list for sticker menus whose images come from the app's assets. Subclasses name
 * a folder and an item type. loadItems lists that folder through the AssetManager and wraps each
 * entry in a GCardItem whose path points back into the assets. Any failure while listing is
 * rethrown as an unchecked exception.
 */
package galvinex.com.gcard.menu.sticker;

import android.content.Context;
import android.view.View;

import galvinex.com.gcard.menu.sticker.entity.GCardItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseAssetStickerMenuFragment extends BaseStickerMenuFragment {
    private HashMap viewCache;

    public abstract int getItemType();

    public abstract String getAssetFolder();

    @Override
    public ArrayList<GCardItem> loadItems() {
        try {
            String folder = this.getAssetFolder();
            ArrayList<GCardItem> items = new ArrayList();

            Context context = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");

            // AssetManager.list returns only the names directly inside the folder, so a subfolder
            // shows up as a plain name and is not expanded.
            String[] files = context.getAssets().list(folder);
            Intrinsics.checkExpressionValueIsNotNull(files, "files");

            for (String s: files  ) {
                String prefix = "assets://" + folder + File.separator;
                GCardItem item = new GCardItem(prefix + s, this.getItemType());
                items.add(item);
            }

            return items;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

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

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op, so the original throwable is thrown unchanged. The
        // RuntimeException return type is never produced; it only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
