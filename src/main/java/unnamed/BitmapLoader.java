/*
 * Turns a Bitmap into an ImageView drawable. with(context) makes a Builder, and each load call
 * copies the Builder's size object, blur flag and callback into a new ImageRequest. into(view)
 * writes the bitmap's dimensions into that size object. It then either runs a BlurTask and hands
 * the result to the callback or the view, or resizes on the calling thread and sets the view
 * directly. Every request from one Builder holds the same ImageSize instance.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public class BitmapLoader {
    private static final String TAG = "zi";

    public static class Callbacks {
        public interface OnDrawableReady {
            void onLoaded(BitmapDrawable drawable);
        }
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class ImageRequest {
        private Bitmap bitmap;
        private ImageSize size;
        private boolean blur;
        private Callbacks.OnDrawableReady callback;
        private Context context;

        public ImageRequest(Context context, Bitmap bitmap, ImageSize size, boolean blur, Callbacks.OnDrawableReady callback) {
            this.context = context;
            this.bitmap = bitmap;
            this.size = size;
            this.blur = blur;
            this.callback = callback;
        }

        public void into(ImageView view) {
            // This mutates the ImageSize shared with the Builder and its other requests, so each
            // into call overwrites the width and height any of them will read.
            size.width = bitmap.getWidth();
            size.height = bitmap.getHeight();
            if (blur) {
                new BlurTask(view.getContext(), bitmap, size, new BlurTask.Callback() {
                    @Override
                    public void done(BitmapDrawable drawable) {
                        // A supplied callback replaces the view update: the blurred drawable goes
                        // only to the callback and the view is left as it was.
                        if (ImageRequest.this.callback == null) {
                            view.setImageDrawable(drawable);
                        } else {
                            ImageRequest.this.callback.onLoaded(drawable);
                        }
                    }
                }).execute();
            } else {
                // The drawable uses the request's context for resources, while resize receives the
                // view's context.
                view.setImageDrawable(new BitmapDrawable(context.getResources(), ImageUtils.resize(view.getContext(), bitmap, size)));
            }
        }
    }

    public static class Builder {
        private Context context;
        private ImageSize size;
        private boolean blur;
        private int blurRadius = 300;
        private Callbacks.OnDrawableReady callback;
        private View view;

        public Builder(Context context) {
            this.context = context;
            view = new View(context);
            view.setTag(TAG);
            size = new ImageSize();
        }

        /**
         * The size object is passed by reference, not copied.
         */
        public ImageRequest load(Bitmap bitmap) {
            return new ImageRequest(context, bitmap, size, blur, callback);
        }
    }
}
