/*
 * Keeps premium and purchase state, plus premium-dialog bookkeeping, in one private
 * SharedPreferences file. Every setter writes with apply, so a getter called afterwards already
 * sees the new value. setPremium and setFreePremium also clear the item-attempted flag when
 * enabling and post a PremiumEvent on the default EventBus. isLocked folds the premium flags and
 * the purchase switch into a single answer.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.SharedPreferences;

public final class PremiumPrefs {
    private final SharedPreferences prefs;

    public PremiumPrefs(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Mode 0 is MODE_PRIVATE.
        prefs = context.getSharedPreferences("common_sp_welling", 0);
    }

    public final void setPurchaseEnabled(boolean enabled) {
        prefs.edit().putBoolean("purchaseEnabled", enabled).apply();
    }

    public final boolean isPurchaseEnabled() {
        // Defaults to true, so purchasing stays on until it is explicitly disabled.
        return prefs.getBoolean("purchaseEnabled", true);
    }

    public final boolean isLocked() {
        // On a fresh install this is false || false || !true, which is false.
        return isPremium() || isFreePremium() || !isPurchaseEnabled();
    }

    public final boolean isFreePremium() {
        return prefs.getBoolean("isFreePremium", false);
    }

    public final void setFreePremium(boolean enabled) {
        prefs.edit().putBoolean("isFreePremium", enabled).apply();

        if (enabled) {
            setItemAttempted(false);
        }

        // Only enabling posts an event here, whereas setPremium posts in both directions.
        if (enabled) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new PremiumEvent(enabled));
        }
    }

    public final boolean isPremium() {
        boolean premium = prefs.getBoolean("isItemAvailableForAll", false);
        // Every read is logged, so frequent callers add log noise.
        BillingLog.Companion.log("isPremium: " + premium);
        return premium;
    }

    public final void setPremium(boolean enabled) {
        BillingLog.Companion.log("setPremium: " + enabled);
        prefs.edit().putBoolean("isItemAvailableForAll", enabled).apply();

        if (enabled) {
            setItemAttempted(false);
        }

        // Posted after the write, so subscribers that call isPremium read the new value.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PremiumEvent(enabled));
    }

    /**
     * A paid subscription, as last restored from Play Billing (the flag isPremium reads).
     */
    public final boolean isSubscribed() {
        return isPremium();
    }

    /**
     * Premium held without a running subscription: the free premium the server grants.
     */
    public final boolean isPurchased() {
        return isFreePremium();
    }

    public final void setPremiumFreeLong(long minMillis) {
        prefs.edit().putLong("premium_free_long", minMillis).apply();
    }

    public final long getPremiumFreeLong() {
        // Returns 0 when the key was never stored.
        long premiumFreeLong = prefs.getLong("premium_free_long", 0L);
        return premiumFreeLong;
    }

    public final int getRemainingFreeDays() {
        long freeMillis = getPremiumFreeLong();
        if (freeMillis == 0L) {
            return 0;
        } else {
            // Floors to whole days and then adds one, e.g. 1 ms gives 1 and 86,400,000 ms gives 2;
            // 0 short-circuits to 0 above.
            return (int)(freeMillis / (24 * 60 * 60 * 1000)) + 1;
        }
    }

    public final void setItemAttempted(boolean enabled) {
        prefs.edit().putBoolean("isItemAttempted", enabled).apply();
    }

    public final void recordDialogShow() {
        // Stores the wall-clock time in milliseconds.
        prefs.edit().putLong("lastDialogShow", System.currentTimeMillis()).apply();
    }

    public final long getLastDialogShow() {
        return prefs.getLong("lastDialogShow", 0L);
    }

    public final void incrementDialogShowingTimes() {
        // Reads the current count, which is 0 when unset, and writes it back one higher.
        prefs.edit().putInt("dialogShowingTimes", getDialogShowingTimes() + 1).apply();
    }

    public final int getDialogShowingTimes() {
        return prefs.getInt("dialogShowingTimes", 0);
    }
}
