/*
 * Search screen that shows the saved search history in a vertical list and server-supplied
 * trending keywords as horizontal chips. Tapping an item in either list calls search, which saves
 * the keyword to history only if no listed item has the same text, then opens the results screen
 * for that text. Close buttons and the delete-history dialog remove rows from both the database
 * and the adapter. Views are looked up through findCachedView, whose cache is emptied in
 * onDestroyView so a new view hierarchy starts fresh.
 */
package galvinex.com.mplus.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import galvinex.com.common.view.recycler.WrapContentLinearLayoutManager;
import galvinex.com.mplus.R;
import galvinex.com.mplus.news.NewsProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import unnamed.DividerDecoration;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RemoteCallbacks;

public final class SearchFragment extends BaseSearchFragment {
  /**
   * Adapter for trending chips; the popular icon shows only for keywords flagged popular.
   */
  private final BaseItemAdapter trendingAdapter = new BaseItemAdapter<Keyword, BaseViewHolder>(R.layout.item_search_result) {
    @Override
    protected void convert(BaseViewHolder helper, final Keyword item) {
      Intrinsics.checkParameterIsNotNull(helper, "helper");
      Intrinsics.checkParameterIsNotNull(item, "item");
      helper.setText(R.id.search_value, (CharSequence) item.getKeyword());
      helper.setVisible(R.id.icon_popular, item.getPopular());
      helper.setOnClickListener(R.id.search_close_btn, (View.OnClickListener) (new View.OnClickListener() {
        public final void onClick(View it) {
          // Trending keywords may never have been saved, so the row is deleted only when it has a
          // database id; the item leaves the list either way.
          if (item.getAAId() != null) {
            item.delete();
          }
          remove(item);
        }
      }));
      helper.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
        public final void onClick(View it) {
          SearchFragment.this.search(item);
        }
      }));
    }
  };

  private final BaseItemAdapter historyAdapter = new BaseItemAdapter<Keyword, BaseViewHolder>(R.layout.item_search_history) {
    @Override
    protected void convert(final BaseViewHolder helper, final Keyword item) {
      Intrinsics.checkParameterIsNotNull(helper, "helper");
      Intrinsics.checkParameterIsNotNull(item, "item");
      helper.setText(R.id.search_value, (CharSequence) item.getKeyword());

      helper.setOnClickListener(R.id.search_close_btn, (View.OnClickListener) (new View.OnClickListener() {
        public final void onClick(View it) {
          // History items come from the database, so the row is deleted unconditionally and the
          // item removed at the holder's current position.
          item.delete();
          removeAt(helper.getAdapterPosition());
        }
      }));
      helper.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
        public final void onClick(View it) {
          SearchFragment.this.search(item);
        }
      }));


    }
  };
  /**
   * Cache from view id to found view, created lazily by findCachedView.
   */
  private HashMap keywordViews;

  /**
   * Static accessors let the anonymous listeners in this class reach the adapters through the
   * fragment.
   */
  public static final BaseItemAdapter getHistoryAdapter(SearchFragment fragment) {
    return fragment.historyAdapter;
  }

  public static final BaseItemAdapter getTrendingAdapter(SearchFragment fragment) {
    return fragment.trendingAdapter;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With no inflater no view is created and null is returned.
    return inflater != null ? inflater.inflate(R.layout.fragment_search, container, false) : null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ((ImageView) findCachedView(R.id.btn_delete_history)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
      public final void onClick(View it) {
        (new AlertDialog.Builder(getContext())).setTitle(R.string.delete_history_title)
                .setMessage(R.string.delete_history_content)
                .setPositiveButton(R.string.yes, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int which) {
                    // Each keyword row is deleted from the database before the adapter list is
                    // emptied in one call.
                    Iterator iterator = getHistoryAdapter(SearchFragment.this).getData().iterator();

                    while (true) {
                      if (!iterator.hasNext()) {
                        getHistoryAdapter(SearchFragment.this).clear();
                        dialog.dismiss();
                        return;
                      }

                      Keyword keyword = (Keyword) iterator.next();
                      keyword.delete();
                    }
                  }
                })).show();
      }
    }));
    // Fills the history adapter from the database before it is attached to its list.
    historyAdapter.setNewData(loadHistory());

    RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recent_search_rv);
    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recent_search_rv");
    // Orientation 1 is vertical, with items in normal, not reversed, order.
    recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new WrapContentLinearLayoutManager(getContext(), 1, false)));

    ((RecyclerView) findCachedView(R.id.recent_search_rv)).addItemDecoration((RecyclerView.ItemDecoration) (new DividerDecoration.Builder(this.getContext()))
            .sizeRes(R.dimen.divider)
            .colorRes(R.color.line)
            .build());
    recyclerView = (RecyclerView) findCachedView(R.id.recent_search_rv);
    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recent_search_rv");
    recyclerView.setAdapter((RecyclerView.Adapter) this.historyAdapter);

    recyclerView = (RecyclerView) findCachedView(R.id.trending_results_rv);
    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "trending_results_rv");
    recyclerView.setLayoutManager((RecyclerView.LayoutManager) ChipsLayoutManager.newBuilder(getContext()).setOrientation(ChipsLayoutManager.HORIZONTAL).build());

    recyclerView = (RecyclerView) findCachedView(R.id.trending_results_rv);
    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "trending_results_rv");
    recyclerView.setAdapter((RecyclerView.Adapter) this.trendingAdapter);

    // Trending chips start empty and fill in when the request answers.
    loadTrendingKeywords2();

    (new Handler()).postDelayed((Runnable) (new Runnable() {
      public final void run() {
        // The delay can outlive the view, so the keyboard is shown only if the fragment still has
        // one.
        if (SearchFragment.this.getView() != null) {
          SearchFragment.this.showKeyboard();
        }
      }
    }), 500L);
  }

  private List<Keyword> loadHistory() {
    // Reads every stored keyword with no ordering clause, so rows come in the database's default
    // order.
    List keywords = (new Select()).from(Keyword.class).execute();
    Intrinsics.checkExpressionValueIsNotNull(keywords, "Select().from(Keyword::class.java).execute()");
    return keywords;
  }

  private void loadTrendingKeywords2() {
    (new NewsProvider()).loadTrendingKeywords((RemoteCallbacks.ResponseListener) (new RemoteCallbacks.ResponseListener<KeywordsResponse>() {
      public final void onResponse(KeywordsResponse response) {
        // A null response or null list leaves the current chips in place; request errors are
        // dropped by the ignoring listener.
        if ((response != null ? response.getData() : null) != null) {
          getTrendingAdapter(SearchFragment.this).setNewData(response.getData());
        }

      }
    }), (RemoteCallbacks.ErrorCallback) IgnoreErrorListener.INSTANCE);
  }

  @Override
  public void search(Keyword keyword) {
    Intrinsics.checkParameterIsNotNull(keyword, "keyword");
    // contains relies on Keyword.equals, which compares text only, so repeating a listed keyword
    // neither re-saves it nor adds a second row; for example, tapping history item "zakat" again
    // just reopens its results.
    if (!historyAdapter.getData().contains(keyword)) {
      keyword.saveWithTimestamp();
      historyAdapter.add(keyword);
    }

    SearchResultFragment.Companion launcher = SearchResultFragment.Companion;
    Context context = getContext();
    Intrinsics.checkExpressionValueIsNotNull(context, "context");
    // The results screen receives only the keyword text.
    launcher.start(context, keyword.getKeyword());
  }

  public View findCachedView(int paramInt) {
    if (keywordViews == null) {
      keywordViews = new HashMap();
    }

    // A miss, including a cached null, looks the id up in the current root view; with no root view
    // null is returned and nothing is cached.
    View view = (View) keywordViews.get(paramInt);
    if (view == null) {
      View rootView = getView();
      if (rootView != null) {
        view = rootView.findViewById(paramInt);
        keywordViews.put(paramInt, view);
      } else {
        view = null;
      }
    }
    return view;
  }

  public void clearViewCache() {
    if (keywordViews != null) {
      keywordViews.clear();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops cached views so a recreated view hierarchy is looked up afresh rather than served
    // references from the old one.
    clearViewCache();
  }
}
