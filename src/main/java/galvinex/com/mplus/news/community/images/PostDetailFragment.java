/*
 * Shows the feed for one post inside a topic. onViewCreated reads both ids from the arguments
 * before the base setup, and the URL provider combines them. The list uses ImageFeedAdapter with
 * the getTypeNine view type. Tapping an item only checks that it is not null.
 */
package galvinex.com.mplus.news.community.images;

import android.os.Bundle;
import android.view.View;

import com.galvinex.solat.common.ServerUrls;

import galvinex.com.mplus.news.FeedNewsAdapter;
import galvinex.com.mplus.news.NewsProvider;
import galvinex.com.mplus.news.home.BaseNewsHomeFragment;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.list.NewsListAdapter;
import galvinex.com.news.provider.NewsService;

import java.util.HashMap;

import unnamed.BaseMultiItemAdapter;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ViewTypes;

public final class PostDetailFragment extends BaseNewsHomeFragment {
    /**
     * Both ids come from the arguments in onViewCreated; their getters throw if read earlier.
     */
    public String postId;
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

    /**
     * Returns the topic id, which becomes the last URL segment.
     */
    public final String setupAdapterListener() {
        String topicId = this.topicId;
        if (topicId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("topicId");
        }
        return topicId;
    }

    public final String getPostId() {
        String postId = this.postId;
        if (postId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("postId");
        }
        return postId;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Both the "topicId" and "postId" arguments are required; a null value for either throws
        // here.
        String string = getArguments().getString("topicId");
        Intrinsics.checkExpressionValueIsNotNull(string, "arguments.getString(\"topicId\")");
        this.topicId = string;
        string = getArguments().getString("postId");
        Intrinsics.checkExpressionValueIsNotNull(string, "arguments.getString(\"postId\")");
        this.postId = string;
        super.onViewCreated(view, bundle);
    }

    @Override
    public NewsService getNewsProvider() {
        return new NewsProvider() {
            @Override
            public String provideUrl() {
                // For post "p1" in topic "42" this gives the base URL plus
                // "/content/post/p1/topic/42", rebuilt on every call.
                return ServerUrls.baseUrl + "/content/post/" + PostDetailFragment.this.getPostId() + "/topic/"
                        + PostDetailFragment.this.setupAdapterListener();
            }
        };
    }

    public FeedNewsAdapter createPresenter() {
        // Each of the two adapter hooks builds a new adapter with its own provider.
        return new ImageFeedAdapter(this, getNewsProvider(), getSize());
    }

    @Override
    public int getSize() {
        return ViewTypes.Companion.getTypeNine();
    }

    @Override
    public void openNewsDetail(INewsItem news) {
        Intrinsics.checkParameterIsNotNull(news, "news");
    }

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
