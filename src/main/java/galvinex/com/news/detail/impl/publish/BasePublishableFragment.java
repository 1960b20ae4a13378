package galvinex.com.news.detail.impl.publish;

import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.NewsItem;

/**
 * A community page that holds the posts users publish to one item (a topic): the item is bound
 * from the arguments, and its detail is fetched only when the page asks for it (loadDetail).
 */
public abstract class BasePublishableFragment extends BaseNewsDetailFragment {

    /**
     * No fetch when the item is bound; pages call loadDetail.
     */
    @Override
    protected void requireLoginThenFollow() {
    }

    /**
     * Fetches the item's detail; it is bound again when it arrives. Without an item there is
     * nothing to fetch.
     */
    protected void loadDetail() {
        if (newsItem != null) {
            performFollow();
        }
    }

    @Override
    protected void bindItem(NewsItem item) {
        if (item != null && !isDestroyed()) {
            onNewsItemBound(item);
        }
    }

    /**
     * The item of the page is bound (from the arguments, then from its loaded detail).
     */
    protected void onNewsItemBound(NewsItem item) {
    }

    @Override
    protected boolean showDetail(NewsDetailInfo detail, boolean fromNetwork) {
        if (detail == null || isDestroyed()) {
            return false;
        }
        bindItem(detail);
        return true;
    }

    /**
     * A failed fetch keeps the item bound from the arguments.
     */
    @Override
    protected void hideFollowProgress() {
    }
}
