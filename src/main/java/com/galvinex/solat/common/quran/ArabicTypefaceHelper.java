/*
 * Loads one font file from the app's assets when constructed and returns copies of Arabic text
 * with a span that draws the whole string in that font.
 */
package com.galvinex.solat.common.quran;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import kotlin.jvm.internal.Intrinsics;

public final class ArabicTypefaceHelper {
    private final Typeface typeface;

    public ArabicTypefaceHelper(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Typeface createFromAsset = Typeface.createFromAsset(context.getAssets(), "arabic.ttf");
        this.typeface = createFromAsset;
    }

    public final Typeface getTypeface() {
        return this.typeface;
    }

    public final Spanned applyArabicFont(Spanned arabic) {
        Intrinsics.checkParameterIsNotNull(arabic, "arabic");
        final SpannableStringBuilder ssb = new SpannableStringBuilder((CharSequence) arabic);
        // Only text of two or more characters gets the span; empty or one-character input comes
        // back as an unstyled copy.
        if (1 < arabic.length()) {
            ssb.setSpan(new CustomTypefaceSpan("", typeface), 0, arabic.length(), 34);
        }
        return ssb;
    }


}
