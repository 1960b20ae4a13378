/*
 * Handles the positive button of the profile text dialog: it closes the dialog, then hands the
 * editor's current text to the callback that the prompt supplied.
 */
package galvinex.com.mplus.tabs.me;

import android.content.DialogInterface;
import android.widget.EditText;

final class TextDialogClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final ProfileFragment.TextInputCallback callback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.callback.onTextEntered(editText.getText().toString());
    }

    TextDialogClickListener(ProfileFragment.TextInputCallback callback, EditText editText) {
        this.callback = callback;
        this.editText = editText;
    }
}
