/*
 * Picker bound to request code 4222. It runs the base pick flow, and if that throws
 * PickerException it passes the message to any listener and returns null.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class FilePicker extends PickerBase {
    public FilePicker(Activity activity) {
        super(activity, 4222);
    }

    public FilePicker(Fragment fragment) {
        super(fragment, 4222);
    }

    @Override
    public String pick() {
        try {
            return super.doPick();
        } catch (PickerException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(e.getMessage());
            }
        }

        return null;
    }
}
