/*
 * Hides the progress bar in the view holder it was created with once an image finishes loading. A
 * load error leaves the bar visible.
 */
package com.galvinex.solat.common.quran;

import android.graphics.Bitmap;

import com.galvinex.solat.R;

import common.network.ImageLoader;

import unnamed.BaseViewHolder;

public final class ImageLoadCallback implements ImageLoader.ImageCallback {
    final BaseViewHolder holder;

    ImageLoadCallback(BaseViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoaded(String uri, Bitmap bitmap) {
        this.holder.setVisible(R.id.progressBar, false);
    }

    @Override
    public void onError(String uri) {
    }
}
