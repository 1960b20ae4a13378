/*
 * Holds the entry codes for the place screen, 1 for first run and 2 for settings, plus a shortcut
 * that opens it. The Companion forwards to the static getters and to
 * PlaceFragment.Companion.openPlaceScreen.
 */
package com.galvinex.solat.place;

import android.content.Context;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlaceConstants {
    private static final int FROM_FIRST_RUN = 1;
    private static final int FROM_SETTINGS = 2;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    public static final int getFromFirstRun()
    {
        return FROM_FIRST_RUN;
    }

    public static final int getFromSettings()
    {
        return FROM_SETTINGS;
    }

    public static final class Companion
    {
        public final int getFromFirstRun()
        {
            return PlaceConstants.getFromFirstRun();
        }

        public final int getFromSettings()
        {
            return PlaceConstants.getFromSettings();
        }

        /**
         * Pass one of the two codes as from. PlaceFragment keeps the screen open after a pick only
         * for the settings code; any other value closes the activity straight away.
         */
        public final void openPlaceScreen(Context context, int from)
        {
            Intrinsics.checkParameterIsNotNull(context, "context");
            PlaceFragment.Companion.openPlaceScreen(context, from);
        }

        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker $constructor_marker)
        {
            this();
        }
    }
}
