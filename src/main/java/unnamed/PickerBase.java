package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.core.ImagePickerImpl;
import com.kbeanie.multipicker.core.PickerManager;

import java.util.List;

/**
 * Common part of the app's pickers over MultiPicker: an ImageListener picks images (from the
 * gallery, or with the camera when enabled), a FileListener picks files. The result comes back to
 * the host's onActivityResult under this picker's request code, which must be handed to
 * handleActivityResult.
 */
public abstract class PickerBase {

    protected final Activity activity;
    protected final Fragment fragment;
    protected final int requestCode;
    protected PickerListener listener;
    protected boolean allowMultiple;
    protected boolean cameraEnabled;
    private PickerManager manager;

    protected PickerBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.fragment = null;
        this.requestCode = requestCode;
    }

    protected PickerBase(Fragment fragment, int requestCode) {
        this.activity = null;
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    public void setFileListener(FileListener listener) {
        this.listener = listener;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    /** With the camera enabled an image picker takes a photo instead of opening the gallery. */
    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /** Starts picking; what it returns depends on the subclass. */
    public abstract String pick();

    /**
     * Opens the gallery, camera or file chooser. Returns the path the camera will write to, or
     * null for the gallery and files.
     */
    protected String doPick() throws PickerException {
        if (listener instanceof FileListener) {
            final FileListener fileListener = (FileListener) listener;
            FilePicker filePicker = activity != null ? new FilePicker(activity) : new FilePicker(fragment);
            filePicker.setFilePickerCallback(new FilePickerCallback() {
                @Override
                public void onFilesChosen(List<ChosenFile> files) {
                    fileListener.onFilesChosen(files);
                }

                @Override
                public void onError(String message) {
                    fileListener.onError(message);
                }
            });
            if (allowMultiple) {
                filePicker.allowMultiple();
            }
            filePicker.setRequestId(requestCode);
            manager = filePicker;
            filePicker.pickFile();
            return null;
        }
        if (listener instanceof ImageListener) {
            final ImageListener imageListener = (ImageListener) listener;
            ImagePickerCallback callback = new ImagePickerCallback() {
                @Override
                public void onImagesChosen(List<ChosenImage> images) {
                    imageListener.onImagesChosen(images);
                }

                @Override
                public void onError(String message) {
                    imageListener.onError(message);
                }
            };
            if (cameraEnabled) {
                CameraImagePicker cameraPicker = activity != null ? new CameraImagePicker(activity) : new CameraImagePicker(fragment);
                prepare(cameraPicker, callback);
                return cameraPicker.pickImage();
            }
            com.kbeanie.multipicker.api.ImagePicker galleryPicker = activity != null
                    ? new com.kbeanie.multipicker.api.ImagePicker(activity)
                    : new com.kbeanie.multipicker.api.ImagePicker(fragment);
            prepare(galleryPicker, callback);
            if (allowMultiple) {
                galleryPicker.allowMultiple();
            }
            galleryPicker.pickImage();
            return null;
        }
        throw new PickerException("No listener set");
    }

    private void prepare(ImagePickerImpl picker, ImagePickerCallback callback) {
        picker.setImagePickerCallback(callback);
        picker.setRequestId(requestCode);
        manager = picker;
    }

    /** Hands the activity result (for this picker's request code) to the running pick. */
    public void handleActivityResult(Intent data) {
        if (manager != null) {
            manager.submit(data);
        }
    }
}
