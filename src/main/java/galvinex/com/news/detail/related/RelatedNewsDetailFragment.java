package galvinex.com.news.detail.related;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.Fees;
import galvinex.com.news.entity.v2.NewsItem;

import unnamed.ThemePreferences;

/**
 * Level of the detail page between the comment section and the author bar. It turns every shown
 * detail into the hooks the page subclasses fill in: the loaded item, its fees, its related posts,
 * the theme and the empty view when loading fails.
 */
public abstract class RelatedNewsDetailFragment extends BaseCommentNewsDetailFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(new ThemePreferences(getContext()).isNightTheme());
    }

    /**
     * The list item (or stored item) is bound before any detail is loaded; pages that can show
     * parts of it at once do so in onNewsItemBound.
     */
    @Override
    protected void bindItem(NewsItem item) {
        super.bindItem(item);
        if (item != null && !isDestroyed) {
            onNewsItemBound(item);
        }
    }

    /**
     * The item of the page is bound, before its detail arrives.
     */
    protected void onNewsItemBound(NewsItem item) {
    }

    /**
     * Every detail that reaches the page goes through onDetailLoaded. A null detail has nothing to
     * show, so the empty view is shown instead.
     */
    @Override
    protected boolean showDetail(NewsDetailInfo info, boolean statusOnly) {
        super.showDetail(info, statusOnly);
        if (isDestroyed) {
            return false;
        }
        if (info == null) {
            showNothingView();
            return false;
        }
        return onDetailLoaded(info, statusOnly);
    }

    /**
     * statusOnly is true for a detail that only refreshes the counters of a page that is already
     * built. The item, its fees and its related posts are passed on only on the first build.
     */
    protected boolean onDetailLoaded(NewsDetailInfo info, boolean statusOnly) {
        if (isDestroyed) {
            return false;
        }
        if (statusOnly && newsDetail != null) {
            return true;
        }
        onNewsLoaded(info);
        if (info.fees != null && shouldShowPrice(info)) {
            onFeesLoaded(info.fees);
        }
        if (info.relatedPosts != null && !info.relatedPosts.isEmpty()) {
            onMediaListChanged(info.relatedPosts);
        }
        return true;
    }

    /**
     * The detail request failed.
     */
    @Override
    protected void hideFollowProgress() {
        showNothingView();
    }

    /**
     * The item of the page is known (from the list or from the loaded detail).
     */
    public void onNewsLoaded(NewsItem newsItem) {
    }

    /**
     * The item is paid content and its price applies to this user: the pay-per-view overlay
     * shows.
     */
    protected void onFeesLoaded(Fees fees) {
        showPayPerView(fees);
    }

    /**
     * The related posts of the loaded detail.
     */
    protected void onMediaListChanged(List<NewsItem> media) {
    }

    /**
     * Day or night colours of the page.
     */
    protected void applyTheme(boolean night) {
    }

    /**
     * Shown when no detail could be loaded. Does nothing here.
     */
    protected void showNothingView() {
    }

    /**
     * The bottom bar's comment button opens the comments of this page by scrolling to them.
     */
    @Override
    public void requestLogin(int position) {
        scrollToComments(position);
    }

    /**
     * Stops a playing YouTube page of the item. Does nothing here.
     */
    protected void pauseYoutube(NewsItem newsItem) {
    }

    /**
     * Shows the page content again from the stored detail. Does nothing here.
     */
    protected void resetView() {
    }
}
