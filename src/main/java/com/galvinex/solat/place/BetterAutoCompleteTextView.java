/*
 * An auto-complete field that debounces filtering. Each filter request stores its time and posts a
 * delayed check on the view's Handler. Only a check that finds no newer request during the delay
 * runs the real filtering, using the text it captured.
 */
package com.galvinex.solat.place;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import unnamed.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class BetterAutoCompleteTextView extends AutoCompleteTextView {
    private final Handler handler = new Handler();
    /**
     * Set to 500 ms in the constructor. It is used both as the post delay and as the quiet period
     * the check requires.
     */
    private final long DELAY;
    private long lastTextChangedTime;

    public final long getDELAY()
    {
        return this.DELAY;
    }

    public final long getLastTextChangedTime()
    {
        return this.lastTextChangedTime;
    }

    public final void setLastTextChangedTime(final long time)
    {
        this.lastTextChangedTime = time;
    }

    // Filtering only runs once the text has not changed for DELAY milliseconds.
    @Override
    protected void performFiltering(final CharSequence text, final int keyCode)
    {
        this.logDebug("performFiltering");
        // Each call moves this timestamp forward, which makes every check posted earlier see a gap
        // that is too small.
        this.lastTextChangedTime = System.currentTimeMillis();
        this.handler.postDelayed((Runnable) (new Runnable() {
            public final void run()
            {
                long gap = System.currentTimeMillis() - BetterAutoCompleteTextView.this.getLastTextChangedTime();
                BetterAutoCompleteTextView.this.logDebug("gap: " + gap);
                // The 20 ms margin lets a check that fires slightly under DELAY after the last
                // change still pass. Example: keys at 0 and 300 ms. The check at 500 ms sees a gap
                // of 200 and skips. The check at about 800 ms sees a gap of about 500, which is
                // over 480, so it filters.
                if(gap > BetterAutoCompleteTextView.this.getDELAY() - 20L)
                {
                    BetterAutoCompleteTextView.this.logDebug("do filtering");
                    BetterAutoCompleteTextView.super.performFiltering(text, keyCode);
                }
            }
        }), this.DELAY);
    }

    private final void logDebug(String msg)
    {
        Logger.log("BetterAutoCompleteTextView", msg);
    }

    public BetterAutoCompleteTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        Intrinsics.checkParameterIsNotNull(ctx, "c");
        Intrinsics.checkParameterIsNotNull(attrs, "attr");
        this.DELAY = 500L;
    }
}
