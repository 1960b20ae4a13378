/*
 * Callback that receives the list of chosen files, in addition to the PickerListener callbacks.
 */
package unnamed;

import com.kbeanie.multipicker.api.entity.ChosenFile;

import java.util.List;

public interface FileListener extends PickerListener {
    void onFilesChosen(List<ChosenFile> files);
}
