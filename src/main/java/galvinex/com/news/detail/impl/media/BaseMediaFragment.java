/*
 * Holds the bitmap shown on one media page and delivers it to a listener that may register before
 * or after the image arrives. loadImage fetches the URL through the shared ImageLoader. On success
 * the bitmap is stored, set on the given ImageView, then passed to the pending listener; on
 * failure the optional onFailed runnable runs. setLoadListener answers at once when a bitmap is
 * already stored, and otherwise parks the listener for the next success. View lookups by id are
 * cached, and the cache is emptied when the view is destroyed.
 */
package galvinex.com.news.detail.impl.media;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import common.network.ImageLoader;

import galvinex.com.news.detail.impl.BasePremiumContentNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseMediaFragment extends BasePremiumContentNewsDetailFragment {
    private HashMap _$_findViewCache;
    private Bitmap bitmap;
    /**
     * Only one listener is kept, so a second setLoadListener before the load replaces the first.
     * It is not cleared after firing, so each later successful load reaches it too.
     */
    private ImageLoader.ImageCallback pendingListener;

    public final ImageLoader.ImageCallback getPendingListener() {
        return this.pendingListener;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final Bitmap getLoadedBitmap()  {
        return this.bitmap;
    }

    public final void setLoadListener(ImageLoader.ImageCallback l) {
        Intrinsics.checkParameterIsNotNull(l, "l");
        Bitmap loadedBitmap = getLoadedBitmap();
        if (loadedBitmap != null) {
            l.onLoaded("", loadedBitmap);
        } else {
            this.pendingListener = l;
        }
    }

    // Default-argument bridge: bit 4 of the mask leaves the failure callback unset.
    public static void loadImage$default(BaseMediaFragment mediaFragment, String str, ImageView imageView, Runnable runnable, int i, Object obj) {
        // A non-null last argument marks a super call with default arguments, which is rejected
        // here.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadImage");
        }
        if ((i & 4) != 0) {
            runnable = null;
        }
        mediaFragment.loadImage(str, imageView, runnable);
    }

    public final void loadImage(String url, final ImageView imageView, final Runnable onFailed) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(imageView, "imageView");
        log("url -> " + url);
        ImageLoader.getInstance().loadBitmap(url, new ImageLoader.ImageCallback() {
            @Override
            public void onLoaded(String url, Bitmap bmp) {
                BaseMediaFragment.this.log("image load succeed: " + url);
                // Stored before the listener fires, so a listener that calls getLoadedBitmap
                // already sees this bitmap.
                BaseMediaFragment.this.setBitmap(bmp);
                imageView.setImageBitmap(bmp);
                ImageLoader.ImageCallback pendingListener = BaseMediaFragment.this.getPendingListener();
                if (pendingListener != null) {
                    pendingListener.onLoaded(url, bmp);
                }
            }

            @Override
            public void onError(String exception) {
                BaseMediaFragment.this.log("image load failed: " + exception);
                Runnable runnable = onFailed;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public View findViewCached(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        // Without a root view nothing is looked up or cached.
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(id);
        // A missing id caches null, which the check above treats as a miss, so the next call
        // searches again.
        this._$_findViewCache.put(Integer.valueOf(id), view);
        return view;
    }

    @Override
    protected boolean showDetail(NewsDetailInfo data, boolean isStatusUpdateOnly) {
        return true;
    }

    @Override
    protected void hideFollowProgress() {
    }

    @Override
    protected void requireLoginThenFollow() {
    }

    @Override
    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the view goes, so a new view is never served views that belonged to the
        // old one.
        clearViewCache();
    }
}
