package galvinex.com.news.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public interface AdManager {
    /**
     * Load and display events of an ad agent. platformName names the ad network that served.
     */
    interface Callback {
        void onLoadCompleted(String platformName);

        void onLoadFailed(Exception exception, String platformName);

        void onAdOpened(String platformName);

        void onAdClosed(String platformName, String adId);

        void onAdClicked(String platformName);

        void onAdUnfilled(String platformName, String adId);

        /**
         * The loaded ads; the list item of an ad is under {@link Key#KEY_ITEM}.
         */
        void onReceiveItems(Map<String, Object> items);
    }

    /**
     * Keys of the map passed to {@link Callback#onReceiveItems(Map)}.
     */
    final class Key {
        public static final String KEY_ITEM = "item";

        private Key() {
        }
    }

    void load(Context ctx, int itemsToLoad);

    void attach(View root);

    void setListener(Callback cb);

    void show();

    void pause();

    void resume();

    void release();
}
