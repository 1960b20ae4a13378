package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import common.BitmapUtils;

/**
 * Blurs a bitmap to the request size off the main thread and hands the result back on it.
 * Nothing is handed back when the blur cannot be made.
 */
public class BlurTask extends AsyncTask<Void, Void, Bitmap> {

    public interface Callback {
        void done(BitmapDrawable drawable);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final ImageSize size;
    private final Callback callback;

    public BlurTask(Context context, Bitmap bitmap, ImageSize size, Callback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.size = size;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return BitmapUtils.blur(bitmap, size.width, size.height);
    }

    @Override
    protected void onPostExecute(Bitmap blurred) {
        if (blurred != null && callback != null) {
            callback.done(new BitmapDrawable(context.getResources(), blurred));
        }
    }
}
