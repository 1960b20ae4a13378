package unnamed;

import android.app.Activity;

/**
 * The ad-consent form (personalised ads). No consent SDK is bundled here, so the form is never
 * available and the privacy screen hides its row.
 */
public final class PrivacyConsent {

    public boolean isAvailable() {
        return false;
    }

    /** Would show the consent form over the activity; there is none to show. */
    public void show(Activity activity) {
    }
}
