package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Takes a new picture with the camera app (request code 4222). {@link #pick()} returns the path the
 * picture will be written to, or null when the camera could not be started (the listener is told).
 */
public final class CameraPicker extends PickerBase {

    public CameraPicker(Activity activity) {
        super(activity, 4222);
    }

    public CameraPicker(Fragment fragment) {
        super(fragment, 4222);
    }

    @Override
    protected boolean isCapture() {
        return true;
    }

    @Override
    public String pick() {
        try {
            return super.doPick();
        } catch (PickerException e) {
            e.printStackTrace();
            reportError(e.getMessage());
        }
        return null;
    }
}
