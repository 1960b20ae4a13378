/*
 * Forwards wallet removals and saves as analytics reports under the category "Wallets", through
 * the single Companion instance. Neither method stores anything itself: remove reports only the
 * name, and save reports the name and address.
 */
package unnamed;

import android.content.Context;

import com.galvinex.solat.Analytics;

public final class WalletStore {
    public static final Companion Companion = new Companion();

    public final static class Companion {
        private Companion() {
        }

        public void remove(Context context, String name) {
            Analytics.reportWithValue(context, "Wallets", name);
        }

        public void save(Context context, String name, String address) {
            Analytics.reportWithDetails(context, "Wallets", name, address);
        }
    }
}
