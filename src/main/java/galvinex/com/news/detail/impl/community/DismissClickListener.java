/*
 * Shared stateless click listener that dismisses the dialog, whichever button was pressed.
 */
package galvinex.com.news.detail.impl.community;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
