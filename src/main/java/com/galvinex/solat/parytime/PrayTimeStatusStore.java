package com.galvinex.solat.parytime;

import android.content.Context;

import unnamed.abc;
import unnamed.abf;

public final class PrayTimeStatusStore {
    public static final Companion Companion = new Companion((abc) null);

    public static final class Companion {
        private Companion()
        {
        }

        public Companion(final abc $constructor_marker)
        {
            this();
        }

        public final void saveStatus(final Context context, final String value)
        {
            abf.b(context, "context");
            abf.b(value, "value");
            // Only reports the value as an analytics event. Nothing is stored locally.
            com.galvinex.solat.Analytics.reportWithValue(context, "PrayTimeStatus", value);
        }
    }
}
