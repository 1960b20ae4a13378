/*
 * A shared, stateless button listener that dismisses its dialog; any dialog can reuse INSTANCE.
 */
package com.galvinex.solat.feedback;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener INSTANCE = new DismissListener();

    @Override
    public final void onClick(DialogInterface it, int i) {
        it.dismiss();
    }
}
