/*
 * Adapter for the screenshot grid. It sets each cell's screenshot image to its Bitmap and calls
 * setPosition(-1) on the holder. The items field keeps the list given at construction, which the
 * shown caller also passes as data.
 */
package com.galvinex.solat.feedback;

import android.graphics.Bitmap;

import com.galvinex.solat.R;

import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;

public final class ScreenshotAdapter extends BaseItemAdapter<Bitmap, BaseViewHolder> {

    final List items;

    ScreenshotAdapter(List items, int layoutResId, List data) {
        super(layoutResId, data);
        this.items = items;
    }

    @Override
    protected void convert(BaseViewHolder helper, Bitmap item) {
        if (helper != null) {
            helper.setImageBitmap(R.id.screenshot, item);
        }

        if (helper != null) {
            helper.setPosition(-1);
        }

    }
}
