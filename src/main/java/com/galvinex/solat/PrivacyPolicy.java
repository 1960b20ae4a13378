/*
 * Gives fixed privacy answers and opens the app's privacy pages in WebFragment. Consent is
 * reported as never given and always needed, whatever context is passed, and each open method
 * passes its page address to WebFragment.Companion.open.
 */
package com.galvinex.solat;

import android.content.Context;

import com.galvinex.solat.general.WebFragment;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PrivacyPolicy {

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final boolean hasConsented(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The context is only null-checked; it is not read.
            return false;
        }

        public final boolean needsConsent() {
            return true;
        }

        public final String getPrivacyUrl() {
            return "http://privacy.publisher.example/policy/app/ALL/en/806/privacy.html";
        }

        public final String getUserPrivacyUrl() {
            return "http://privacy.publisher.example/policy/app/ALL/en/807/user_privacy.html";
        }

        public final void openPrivacyPolicy(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Throws before opening if context is null; the address comes from getPrivacyUrl, so
            // changing that method changes what opens.
            WebFragment.Companion.open(context, getPrivacyUrl());
        }

        public final void openUserPrivacy(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            WebFragment.Companion.open(context, getUserPrivacyUrl());
        }
    }
}
