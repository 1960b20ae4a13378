/*
 * Shows a topic's image posts in a paged feed and leaves the last segment of the feed URL to
 * subclasses through setupAdapterListener. onViewCreated reads the topic id from the arguments
 * before the base setup runs, then adds 2dp spacing decorations to the list. The URL provider, the
 * ImagePostsAdapter and the spanned three-column layout all build on that state. Tapping a post
 * opens a detail screen that carries the topic and post ids. A NewsItemHolder event on the event
 * bus resets the request and paging, then reloads the list.
 */
package galvinex.com.mplus.news.community.images;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvinex.news.NewsDetailActivity;
import com.galvinex.solat.common.ServerUrls;

import galvinex.com.mplus.R;
import galvinex.com.mplus.news.FeedNewsAdapter;
import galvinex.com.mplus.news.NewsProvider;
import galvinex.com.mplus.news.UserPreferenceStore;
import galvinex.com.mplus.news.home.BaseNewsHomeFragment;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.detail.impl.community.ImagePostsListFragment;
import galvinex.com.news.detail.impl.community.NewsItemHolder;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.list.NewsListAdapter;
import galvinex.com.news.provider.NewsService;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import unnamed.BaseMultiItemAdapter;
import unnamed.GridSpacingDecoration;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ListSpacingDecoration;
import unnamed.ViewTypes;

public abstract class BaseImagePostsFragment extends BaseNewsHomeFragment {
    /**
     * Set only in onViewCreated; getTopicId and openNewsDetail throw if it is read before that.
     */
    public String topicId;
    private HashMap viewCache;

    @Override
    public BaseMultiItemAdapter createAdapter() {
        return createPresenter();
    }

    @Override
    public NewsListAdapter loadInitialData() {
        return createPresenter();
    }

    public final String getTopicId() {
        String topicId = this.topicId;
        if (topicId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("topicId");
        }
        return topicId;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        String string = getArguments().getString("topicId");
        // If the "topicId" argument is missing, this not-null check throws, so the fragment cannot
        // be shown without it.
        Intrinsics.checkExpressionValueIsNotNull(string, "arguments.getString(\"topicId\")");
        this.topicId = string;
        super.onViewCreated(view, bundle);
        getRecyclerView().addItemDecoration(new GridSpacingDecoration.Builder(getContext()).setMode(0).setSpaceRes(R.dimen.dp2).build());
        getRecyclerView().addItemDecoration(new ListSpacingDecoration.Builder(getContext()).setMode(0).setSpaceRes(R.dimen.dp2).build());
    }

    @Override
    public NewsService getNewsProvider() {
        return new NewsProvider() {
            @Override
            public String provideUrl() {
                return ServerUrls.baseUrl + "content/post/topic/" + BaseImagePostsFragment.this.getTopicId() + "/"
                        + BaseImagePostsFragment.this.setupAdapterListener();
            }
        };
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Three columns with cellRatio 1.0 give square cells, and ImagePostSpanSizeLookup makes
        // some positions 2x2 tiles.
        return new SpannedGridLayoutManager(ImagePostSpanSizeLookup.INSTANCE, 3, 1.0f);
    }

    public FeedNewsAdapter createPresenter() {
        return new ImagePostsAdapter(this, getNewsProvider(), getSize());
    }

    @Subscribe
    public final void onPostCreated(NewsItemHolder event) {
        // The request object must be a UserPreferenceStore or null, or the cast throws. It is
        // enabled and its token set to an empty string before paging is reset and the list
        // refreshed.
        Intrinsics.checkParameterIsNotNull(event, "event");
        UserPreferenceStore userPreferenceStore = (UserPreferenceStore) getNewsRequest();
        if (userPreferenceStore != null) {
            userPreferenceStore.setEnabled(true);
        }
        userPreferenceStore = (UserPreferenceStore) getNewsRequest();
        if (userPreferenceStore != null) {
            userPreferenceStore.setToken("");
        }
        resetLoadMore();
        refreshData2();
    }

    @Override
    public void scrollToTop() {
    }

    @Override
    public void openNewsDetail(INewsItem news) {
        Intrinsics.checkParameterIsNotNull(news, "news");
        // The item must be a NewsItem. The detail arguments gain the "topicId" and "postId" keys
        // before NewsDetailActivity is started with the ImagePostsListFragment class.
        NewsItem newsItem = (NewsItem) news;
        Bundle bundle = BaseNewsDetailFragment.createArgumentsByItem(newsItem);
        String topicId = this.topicId;
        if (topicId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("topicId");
        }
        bundle.putString("topicId", topicId);
        bundle.putString("postId", newsItem.getNewsId());
        NewsDetailActivity.Launcher companion = NewsDetailActivity.Companion;
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        companion.start(context, ImagePostsListFragment.class, bundle, 0);
    }

    @Override
    public int getSize() {
        return ViewTypes.Companion.getTypeEight();
    }

    /**
     * Supplies the last path segment of the feed URL built in getNewsProvider.
     */
    public abstract String setupAdapterListener();

    @Override
    public View findViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        view = rootView.findViewById(i);
        this.viewCache.put(Integer.valueOf(i), view);
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
