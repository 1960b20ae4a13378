// Stand-in for the ad network's news list ad agent (AdManager; no network SDK is named in the code, none is served
// here): it loads at once, hands back one plain ad item and draws nothing.
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import galvinex.com.news.ads.AdManager;
import galvinex.com.news.list.AdNewsItem;
import java.util.HashMap;
import java.util.Map;

public final class PlainNewsAd implements AdManager {
    private Callback callback;

    @Override
    public void load(Context ctx, int itemsToLoad) {
        AdNewsItem item = new AdNewsItem();
        item.setNewsId("plain-ad");
        item.setTitle("Ad");
        item.setSummary("");
        Map<String, Object> items = new HashMap<>();
        items.put(Key.KEY_ITEM, item);
        // after the caller has set its listener, and outside the list's bind
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onReceiveItems(items);
        });
    }

    @Override
    public void attach(View root) {
    }

    @Override
    public void setListener(Callback cb) {
        callback = cb;
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void release() {
    }
}
