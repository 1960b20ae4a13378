package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Common part of the pickers: starts the system chooser (documents/gallery, or the camera) from an
 * activity or a fragment with the picker's request code, and turns the result handed back through
 * {@link #submit(Intent)} / {@link #handleActivityResult(Intent)} into local files reported to the
 * listener ({@link ImageListener} gets ChosenImage items, {@link FileListener} ChosenFile items).
 * Content that is not a plain file is copied into the app's cache first.
 */
public abstract class PickerBase {
    protected final Activity activity;
    protected final Fragment fragment;
    protected final int requestCode;
    protected PickerListener listener;
    protected boolean allowMultiple;
    protected boolean cameraEnabled = true;
    protected boolean generateMetadata = true;
    protected boolean generateThumbnails = true;
    /** Where the camera writes its picture; null when no capture is running. */
    protected String outputPath;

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

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void setImageListener(ImageListener listener) {
        this.listener = listener;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /** Whether width/height/orientation are read for chosen images. */
    public void setGenerateMetadata(boolean generateMetadata) {
        this.generateMetadata = generateMetadata;
    }

    /** Kept for the callers; this picker makes no thumbnails, the original path is used instead. */
    public void setGenerateThumbnails(boolean generateThumbnails) {
        this.generateThumbnails = generateThumbnails;
    }

    /** Starts picking; what it returns depends on the picker (see subclasses). */
    public abstract String pick();

    /** Starts picking an image; returns the camera output path for a capture, else "" or null. */
    public String pickImage() {
        return pick();
    }

    /** MIME type offered to the chooser: any file for a {@link FileListener}, else images. */
    protected String getMimeType() {
        return listener instanceof FileListener ? "*/*" : "image/*";
    }

    /** True when the picker takes a new picture instead of choosing an existing one. */
    protected boolean isCapture() {
        return false;
    }

    protected Context getContext() {
        if (activity != null) {
            return activity;
        }
        return fragment != null ? fragment.getActivity() : null;
    }

    /**
     * Opens the chooser or the camera. Returns the path the camera will write to (capture), or
     * null.
     */
    protected String doPick() throws PickerException {
        Context context = getContext();
        if (context == null) {
            throw new PickerException("Picker is not attached to an activity");
        }
        Intent intent;
        outputPath = null;
        if (isCapture()) {
            File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "pictures");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new PickerException("Cannot create " + dir);
            }
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri;
            try {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            } catch (IllegalArgumentException e) {
                throw new PickerException(e.getMessage());
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            outputPath = file.getAbsolutePath();
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(getMimeType());
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            outputPath = null;
            throw new PickerException("No app can handle " + intent.getAction());
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
        return outputPath;
    }

    /** Same as {@link #handleActivityResult(Intent)}. */
    public void submit(Intent data) {
        handleActivityResult(data);
    }

    /** Reads the result of the chooser or the camera and reports the chosen files. */
    public void handleActivityResult(Intent data) {
        Context context = getContext();
        if (context == null) {
            reportError("Picker is not attached to an activity");
            return;
        }
        List<String> paths = new ArrayList<>();
        List<String> uris = new ArrayList<>();
        try {
            if (outputPath != null) {
                File file = new File(outputPath);
                if (!file.exists() || file.length() == 0) {
                    reportError("No picture was taken");
                    return;
                }
                paths.add(outputPath);
                uris.add(Uri.fromFile(file).toString());
            } else {
                List<Uri> chosen = new ArrayList<>();
                if (data != null && data.getClipData() != null) {
                    ClipData clip = data.getClipData();
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        chosen.add(clip.getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    chosen.add(data.getData());
                }
                if (chosen.isEmpty()) {
                    reportError("Nothing was chosen");
                    return;
                }
                for (Uri uri : chosen) {
                    paths.add(toLocalPath(context, uri));
                    uris.add(uri.toString());
                }
            }
        } catch (IOException e) {
            reportError(e.getMessage());
            return;
        }
        deliver(context, paths, uris);
    }

    private void deliver(Context context, List<String> paths, List<String> uris) {
        if (listener instanceof ImageListener) {
            List<ChosenImage> images = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                ChosenImage image = new ChosenImage();
                fill(context, image, paths.get(i), uris.get(i));
                image.setType("image");
                if (generateMetadata) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(paths.get(i), options);
                    image.setWidth(options.outWidth);
                    image.setHeight(options.outHeight);
                }
                images.add(image);
            }
            ((ImageListener) listener).onImagesChosen(images);
        } else if (listener instanceof FileListener) {
            List<ChosenFile> files = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                ChosenFile file = new ChosenFile();
                fill(context, file, paths.get(i), uris.get(i));
                file.setType("file");
                files.add(file);
            }
            ((FileListener) listener).onFilesChosen(files);
        }
    }

    private void fill(Context context, ChosenFile file, String path, String uri) {
        File local = new File(path);
        file.setOriginalPath(path);
        file.setQueryUri(uri);
        file.setDisplayName(local.getName());
        file.setSize(local.length());
        file.setCreatedAt(new Date(local.lastModified()));
        file.setRequestId(requestCode);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(local).toString());
        file.setExtension(extension);
        String mimeType = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        file.setMimeType(mimeType);
        file.setSuccess(true);
    }

    /** A file:// URI gives its path; other content is copied into the cache. */
    private String toLocalPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return uri.getPath();
        }
        String name = queryDisplayName(context, uri);
        File dir = new File(context.getCacheDir(), "picked");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + (name != null ? name.replace('/', '_') : "file"));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target.getAbsolutePath();
    }

    private static String queryDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // a provider without display names: a generated name is used
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }

    protected void reportError(String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }
}
