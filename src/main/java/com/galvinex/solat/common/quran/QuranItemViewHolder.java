/*
 * A Quran row holder that adds Arabic, romaji and translation text views. It shows the feedback
 * button only after privacy consent and refreshes the whole adapter when playback changes.
 */
package com.galvinex.solat.common.quran;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.R;

public class QuranItemViewHolder extends BaseQuranItemHolder {
    public TextView arabicTv;
    public TextView translationTv;
    public TextView romajiTv;
    private RecyclerView.Adapter adapter;

    public QuranItemViewHolder(View view, RecyclerView.Adapter adapter) {
        super(view);
        this.adapter = adapter;

        arabicTv = (TextView) view.findViewById(R.id.base_quran_item_arabic_tv);
        romajiTv = (TextView) view.findViewById(R.id.base_quran_item_romaji_tv);
        translationTv = (TextView) view.findViewById(R.id.base_quran_item_translation_tv);

        // Consent is checked once, when the holder is built, so a recycled holder keeps the
        // visibility chosen then until it is recreated.
        if (PrivacyPolicy.Companion.hasConsented(context)) {
            feedbackButton.setVisibility(View.VISIBLE);
        } else {
            feedbackButton.setVisibility(View.GONE);
        }
    }

    /**
     * With an adapter, adapter.notifyDataSetChanged() is called instead of refreshing only this holder. Without one,
     * the base refresh is used.
     */
    @Override
    protected void onPlaybackChanged(boolean isMe, String url) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            super.onPlaybackChanged(isMe, url);
        }
    }

}
