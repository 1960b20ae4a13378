/*
 * Sends a pray time status value to analytics under the event name "PrayTimeStatus". The static
 * Companion holds the only method, and it null-checks both arguments before reporting.
 */
package com.galvinex.solat.parytime;

import android.content.Context;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PrayTimeStatusStore {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final class Companion {
        private Companion()
        {
        }

        public Companion(final DefaultConstructorMarker $constructor_marker)
        {
            this();
        }

        public final void saveStatus(final Context context, final String value)
        {
            // The Kotlin Intrinsics checks throw when an argument is null, so a null value is
            // never reported.
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(value, "value");
            com.galvinex.solat.Analytics.reportWithValue(context, "PrayTimeStatus", value);
        }
    }
}
