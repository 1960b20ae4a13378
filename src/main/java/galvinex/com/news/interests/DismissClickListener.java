/*
 * Dialog button handler that only dismisses the dialog it was clicked in; one shared instance is
 * built in the static initializer and reused.
 */
package galvinex.com.news.interests;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
  public static final DismissClickListener instance;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  static {
    DismissClickListener listener = new DismissClickListener();
    instance = listener;
  }
}
