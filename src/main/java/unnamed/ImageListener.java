/*
 * Callback that receives the chosen images, in addition to the PickerListener callbacks.
 */
package unnamed;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImageListener extends PickerListener {
    void onImagesChosen(List<ChosenImage> images);
}
