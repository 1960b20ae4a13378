package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Chooses existing images (gallery / documents) with request code 3111. {@link #pick()} returns ""
 * because the images arrive through the listener.
 */
public final class GalleryPicker extends PickerBase {

    public GalleryPicker(Activity activity) {
        super(activity, 3111);
    }

    public GalleryPicker(Fragment fragment) {
        super(fragment, 3111);
    }

    @Override
    public String pick() {
        try {
            super.doPick();
        } catch (PickerException e) {
            e.printStackTrace();
            reportError(e.getMessage());
        }
        return "";
    }
}
