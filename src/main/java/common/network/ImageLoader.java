package common.network;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import csu.org.dependency.volley.DefaultApplication;

import java.io.File;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.StringSignature;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class ImageLoader {

    public static ImageLoader getInstance() {
        // Returns a new object on each call, which costs nothing because the class has no fields.
        return new ImageLoader();
    }

    public void display(String url, final ImageView imageView) {
        // A null url or view loads nothing. The RESULT strategy caches the decoded, transformed
        // image on disk.
        if (imageView == null || url == null) {
            return;
        }
        DrawableTypeRequest<?> builder = buildRequest(Glide.with(imageView.getContext()), url);
        builder.diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(imageView);
    }

    private DrawableTypeRequest<?> buildRequest(RequestManager req, String url) {
        if (url == null) {
            // A null url loads the literal string "error" as the model.
            return req.load("error");
        }
        if (url.startsWith("drawable://")) {
            int rs = Integer.parseInt(url.replace("drawable://", ""));
            return req.load(Integer.valueOf(rs));
        }
        if (url.startsWith("assets://")) {
            String path = url.replaceFirst("assets://", "");
            return req.load(Uri.parse("file:///android_asset/" + path));
        }
        File file = new File(url);
        // An existing file path is loaded as a file URI. Anything else is passed to Glide as a URL
        // string.
        if (file.exists()) {
            return req.load(Uri.fromFile(file));
        }
        return req.load(url);
    }

    public void displayWithPlaceholder(String url, final ImageView imageView, int placeholder) {
        // Unlike display, a null url still reaches buildRequest and its "error" path, and no disk
        // strategy is set.
        if (imageView == null) return;

        DrawableTypeRequest<?> builder = buildRequest(Glide.with(imageView.getContext()), url);
        builder.placeholder(placeholder)
                .crossFade()
                .into(imageView);
    }

    /**
     * 跟{@displayWithPlaceholder}的差别在于：
     * 1. 无缓存直接请求
     * 2. 不渐变
     */
    public void displayNoCache(String url, ImageView imageView, int placeholder) {
        if (imageView == null)
            return;

        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public void displayWithCallback(final String url, final ImageView view, final ImageCallback callback) {
        if (view == null) {
            return;
        }
        DrawableTypeRequest<?> request = buildRequest(Glide.with(view.getContext()), url);
        // The callback must be non-null; it runs after the bitmap is set, or with onError when
        // loading fails.
        request.asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                        view.setImageBitmap(bitmap);
                        callback.onLoaded(url, bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        callback.onError(url);
                    }
                });
    }

    public void loadBitmapSized(final String url, final int width, final int height, final ImageCallback callback) {
        // The application context keeps the load independent of any view. SimpleTarget(width,
        // height) asks Glide for a bitmap at that size.
        buildRequest(Glide.with(DefaultApplication.getInstance()), url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(width, height) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                        callback.onLoaded(url, bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        callback.onError(url);
                    }
                });
    }


    public void loadBitmap(final String url, final ImageCallback callback) {
        // A SimpleTarget without size arguments asks Glide for the original image size.
        buildRequest(Glide.with(DefaultApplication.getInstance()), url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                        callback.onLoaded(url, bitmap);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        callback.onError(url);
                    }

                });
    }

    public interface ImageCallback {
        public void onError(String url);

        public void onLoaded(final String url, Bitmap bitmap);
    }

}
