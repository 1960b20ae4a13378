package unnamed;

import android.app.Activity;

import galvinex.com.mplus.billing.PremiumCallback;

/**
 * The "go premium" dialog, loaded by class name by PremiumDialogLauncher
 * (galvinex.com.mplus.billing.BillingDialog implements it).
 */
public interface PremiumDialog {
    /** Shows the dialog; the callback gets the purchase result. */
    void show(Activity context, PremiumCallback callback);

    /** Shows the dialog unless it was shown recently, then runs runnable (which may be null). */
    void showDialogAnd(Activity context, Runnable runnable);
}
