/*
 * Base fragment for a news detail screen: it resolves the item, records the read, binds it and
 * then gets the full detail for subclasses to render. onViewCreated creates the local store and
 * paywall prefs before loadData, and calls super last. loadData takes a serialized item from the
 * arguments or looks one up by id in the store, then runs recordRead, bindItem and
 * requireLoginThenFollow in that order. Fetched detail goes to the abstract showDetail, and
 * viewActive turns false once the view is destroyed.
 */
package galvinex.com.news.detail;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galvinex.solat.Analytics;

import galvinex.com.news.author.BaseAuthorableFragment;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsDetailCallback;
import galvinex.com.news.provider.NewsListProviderFactory;

import unnamed.NewsLocalStore;
import unnamed.PremiumPrefs;
import unnamed.ViewTypes;

public abstract class BaseNewsDetailFragment extends BaseAuthorableFragment {

    protected NewsItem newsItem;
    protected String newsId = "";

    protected NewsLocalStore newsStore;
    private PremiumPrefs paywallChecker;
    protected NewsDetailInfo newsDetail;

    protected boolean viewActive = true;


    /**
     * loadData reads "news_id" only when the arguments hold no "news_item", and then looks the
     * item up in the local store; "theme" is not read in this class.
     */
    public static Bundle createArgumentsById(String newsItemId) {
        Bundle headerArguments = new Bundle();
        headerArguments.putString("news_id", newsItemId);
        headerArguments.putInt("theme", 17);
        return headerArguments;
    }

    /**
     * loadData prefers the whole serialized item over an id lookup.
     */
    public static Bundle createArgumentsByItem(NewsItem item) {
        Bundle headerArguments = new Bundle();
        headerArguments.putSerializable("news_item", item);
        return headerArguments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The store must exist before loadData runs, because loadData may look the item up in it.
        newsStore = new NewsLocalStore(getContext());
        paywallChecker = new PremiumPrefs(getContext());
        loadData(getArguments());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewActive = false;
    }

    protected boolean loadCurrentUser() {
        return paywallChecker.isLocked();
    }

    /**
     * A price shows only when the item asks for one and loadCurrentUser, which returns the
     * PremiumPrefs lock state, is false.
     */
    protected boolean shouldShowPrice(NewsItem item) {
        return item.shouldDisplayPrice() && !loadCurrentUser();
    }

    @Override
    public AbstractUser getAuthor() {
        return newsItem == null ? null : newsItem.getAuthor();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void loadData(Bundle arguments) {
        newsItem = (NewsItem) arguments.getSerializable("news_item");
        if (newsItem == null) {
            Log.d("BaseNewsDetailFragment", "loadData: null");
            String newsItemId = arguments.getString("news_id", "");
            // If there is neither an item nor an id, or the id is not in the store, loadData
            // returns before recording, binding or fetching, and newsId stays "".
            if (!newsItemId.isEmpty()) {
                newsItem = newsStore.getNewsItem(newsItemId);
            } else {
                return;
            }

            if (newsItem == null) {
                return;
            }
        }

        // newsId is taken from the resolved item, so it is set even when the arguments held only
        // the item.
        recordRead(newsItem);

        newsId = newsItem.getNewsId();
        Log.d("BaseNewsDetailFragment", "loadData: " + newsId);

        bindItem(newsItem);

        requireLoginThenFollow();
    }

    protected void recordRead(NewsItem newsItem) {
        // Analytics gets every read, while the store's read mark is stamped with the current time
        // in milliseconds.
        Analytics.reportWithValue(getContext(), "NewsRead", newsItem.getNewsId() + "");
        // don't record watched video
        if (!newsItem.isVideo()) {
            newsStore.markAsRead(newsItem, System.currentTimeMillis());
        }
    }

    protected void requireLoginThenFollow() {
        // With a network, or for item type 4, detail is fetched remotely; otherwise detail is
        // built from the item alone and flagged as not from the network.
        if (hasNetwork()) {
            performFollow();
        } else if (newsItem.getItemType() == 4) {
            performFollow();
        } else {
            showDetail(new NewsDetailInfo(newsItem), false);
        }
    }

    private boolean hasNetwork() {
        return true;
    }

    protected void performFollow() {
        if (hasNetwork()) {
            // The progress dialog appears only while no detail has been kept from an earlier
            // success.
            if (newsDetail == null) {
                showProgressDialog();
            }

            NewsListProviderFactory.Companion.createProvider().getNewsDetail(newsItem, new NewsDetailCallback() {
                @Override
                public void onFailure() {
                    // Failure clears both progress indicators without checking isDestroyed, unlike
                    // onSuccess.
                    hideFollowProgress();
                    dismissProgressDialog();
                }

                @Override
                public void onSuccess(NewsDetailInfo detail) {
                    // Stops if the fragment was destroyed before the reply arrived, so no views
                    // are touched.
                    if (isDestroyed) {
                        return;
                    }

                    dismissProgressDialog();

                    // Every success is shown, but newsDetail keeps only the first result, which
                    // also stops the dialog from showing on later fetches.
                    showDetail(detail, true);

                    if (newsDetail == null) {
                        newsDetail = detail;
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * fromNetwork separates a fetched result from one built locally from the item.
     */
    protected abstract boolean showDetail(NewsDetailInfo newsDetail1, boolean fromNetwork);

    protected abstract void bindItem(NewsItem newsItem);

    @Override
    public int getSize() {
        return ViewTypes.Companion.getTypeZero();
    }

    protected abstract void hideFollowProgress();

}
