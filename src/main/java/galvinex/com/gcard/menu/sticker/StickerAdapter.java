/*
 * Binds sticker items into the item_sticker layout. It loads each thumbnail and shows a lock
 * overlay on items the user may not use.
 */
package galvinex.com.gcard.menu.sticker;

import android.content.Context;

import galvinex.com.gcard.R;
import galvinex.com.gcard.menu.sticker.entity.GCardItem;

import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import kotlin.jvm.internal.Intrinsics;

public final class StickerAdapter extends BaseItemAdapter<GCardItem, BaseViewHolder> {
    private final Context context;
    /**
     * Set once in the constructor; when it is true, every item is shown without the lock.
     */
    private boolean unlocked;

    public StickerAdapter(Context context, List<GCardItem> data, boolean unlocked) {
        super(R.layout.item_sticker, data);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.context = context;
        this.unlocked = unlocked;
    }

    @Override
    protected void convert(BaseViewHolder helper, GCardItem item) {
        if(item == null) return;
        if(helper != null) {
            helper.setImageUrl(R.id.sticker, item.getThumbnailURL());
        }
        // The lock is hidden when the whole set is unlocked or the single item is free, and shown
        // otherwise; a null helper skips both the image and the lock.
        if(this.unlocked || item.isFree()) {
            if(helper != null) {
                helper.setVisible(R.id.locker, false);
            }
        } else
        if(helper != null) {
            helper.setVisible(R.id.locker, true);
        }
    }
}
