/*
 * Stateless dialog button handler that only dismisses its dialog, so one shared instance serves
 * every builder using it.
 */
package galvinex.com.mplus.tabs.me;

import android.content.DialogInterface;

final class PrivacyFragment$DismissListener implements DialogInterface.OnClickListener {
    public static final PrivacyFragment$DismissListener INSTANCE = new PrivacyFragment$DismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
