package unnamed;

import android.app.Activity;

import galvinex.com.mplus.billing.PremiumCallback;

/**
 * The go-premium prompt, loaded by class name (PremiumDialogLauncher) so that code outside the
 * billing module can show it.
 */
public interface PremiumDialog {
    /** Shows the prompt; the callback gets the purchase outcome. */
    void show(Activity context, PremiumCallback callback);

    /** Shows the prompt unless it was shown recently, then runs the runnable (may be null). */
    void showDialogAnd(Activity context, Runnable runnable);
}
