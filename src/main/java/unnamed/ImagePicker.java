/*
 * Picker bound to request code 3111. It runs the base pick flow, reports any PickerException
 * message to the listener, and discards doPick's result, returning an empty string.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class ImagePicker extends PickerBase {

    public ImagePicker(Activity activity) {
        super(activity, 3111);
    }

    public ImagePicker(Fragment fragment) {
        super(fragment, 3111);
    }

    @Override
    public String pick() {
        try {
            super.doPick();
        } catch (PickerException e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(e.getMessage());
            }
        }

        return "";
    }
}
