/*
 * Pages through a poll and its related polls: page 0 shows the item itself, and page i shows
 * related poll i - 1. Each page is a view inflated from the poll layout, kept in views by position
 * while attached, tagged with its position, and filled by PollViewBinder. A newly inflated page is
 * bound fully with mode 0, while a page whose view is still cached is bound with mode 2.
 * destroyItem drops the view, and refreshItem rebinds a live page in place.
 */
package galvinex.com.news.detail.impl.polls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galvinex.com.news.R;
import galvinex.com.news.entity.v2.NewsItem;

import java.util.HashMap;

import unnamed.Analytics;
import unnamed.NewsLocalStore;
import kotlin.jvm.internal.Intrinsics;

public final class PollPagerAdapter extends PagerAdapter {
    private final PollActionListener actionListener;
    /**
     * Passed to PollViewBinder as its contentPosition argument.
     */
    private final int bindMode;
    private final Context context;
    private final PollItemListener itemListener;
    private final NewsItem newsItem;
    /**
     * -1 means no page awaits recreation; getItemPosition resets it after one match, so a page is
     * reported only once.
     */
    private int removedPosition;
    private final NewsLocalStore storage;
    private final String source;
    private final PollShareListener shareListener;
    /**
     * Maps position to view, holding only pages between instantiateItem and destroyItem.
     */
    private final HashMap<Integer, View> views;

    public PollPagerAdapter(NewsItem newsItem, Context context, NewsLocalStore newsLocalStore, String source, int bindMode, PollActionListener pollActionListener, PollShareListener pollShareListener, PollItemListener pollItemListener) {
        Intrinsics.checkParameterIsNotNull(newsItem, "newsItem");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(newsLocalStore, "storage");
        Intrinsics.checkParameterIsNotNull(source, "source");
        this.newsItem = newsItem;
        this.context = context;
        this.storage = newsLocalStore;
        this.source = source;
        this.bindMode = bindMode;
        this.actionListener = pollActionListener;
        this.shareListener = pollShareListener;
        this.itemListener = pollItemListener;
        this.views = new HashMap();
        this.removedPosition = -1;
    }

    // Returning -2 (POSITION_NONE) makes the pager recreate the page tagged with removedPosition.
    @Override
    public int getItemPosition(Object obj) {
        if ((obj instanceof View) && Intrinsics.areEqual(((View) obj).getTag(), Integer.valueOf(this.removedPosition))) {
            this.removedPosition = -1;
            return -2;
        }
        return super.getItemPosition(obj);
    }

    @Override
    public boolean isViewFromObject(View p0, Object obj) {
        Intrinsics.checkParameterIsNotNull(p0, "p0");
        Intrinsics.checkParameterIsNotNull(obj, "p1");
        // Each page's key object is its own view.
        return Intrinsics.areEqual(p0, obj);
    }

    @Override
    public int getCount() {
        // Three related polls give four pages.
        return 1 + this.newsItem.getRelatedPolls().size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "container");
        int mode = 0;
        View view = (View) this.views.get(Integer.valueOf(i));
        // For i = 2 this is related poll 1.
        NewsItem newsItem = i == 0 ? this.newsItem : (NewsItem) this.newsItem.getRelatedPolls().get(i - 1);
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_news_poll_content, null);
            HashMap hashMap = this.views;
            Integer valueOf = Integer.valueOf(i);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            hashMap.put(valueOf, view);
            Analytics.log("PollViewPagerAdapter", "instantiateItem");
        } else {
            // Mode 2 keeps the poll content already built in the cached view.
            mode = 2;
        }
        PollViewBinder.binder.bind(view, newsItem, this.storage, this.actionListener, this.shareListener, this.itemListener, this.source, this.bindMode, mode);
        // The tag lets getItemPosition match this page against removedPosition.
        view.setTag(Integer.valueOf(i));
        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "container");
        Intrinsics.checkParameterIsNotNull(obj, "object");
        if (obj instanceof View) {
            viewGroup.removeView((View) obj);
        }
        // Without its entry, the next instantiateItem for this position inflates a fresh view and
        // binds it fully.
        this.views.remove(Integer.valueOf(i));
    }

    /**
     * Positions with no live view are skipped; mode has the same meaning as in
     * PollViewBinder.bind.
     */
    public final void refreshItem(int pos, int mode) {
        View view = (View) this.views.get(Integer.valueOf(pos));
        if (view != null) {
            NewsItem newsItem = pos == 0 ? this.newsItem : (NewsItem) this.newsItem.getRelatedPolls().get(pos - 1);
            PollViewBinder.binder.bind(view, newsItem, this.storage, this.actionListener, this.shareListener, this.itemListener, this.source, this.bindMode, mode);
        }
    }
}
