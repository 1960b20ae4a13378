/*
 * Screen where the user picks interest categories, shown in two lists: categories already flagged
 * selected and all the rest. onViewCreated loads the categories through CategoryRequest, splits
 * them by their selected flag into two InterestAdapter instances and counts the selected ones.
 * Tapping a row's check flips its flag, moves selectedCount and records the item in selectedItems.
 * The done menu item requires at least three selections, then submitInterests sends every selected
 * item from both lists; on success each touched item is updated and the activity finishes, and on
 * error a toast is shown.
 */
package galvinex.com.news.interests;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import galvinex.com.common.base.BaseTerminalFragment;
import galvinex.com.news.R;
import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.category.CategoryItem;
import galvinex.com.news.category.CategoryRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import unnamed.AuthorError;
import unnamed.BaseItemAdapter;
import unnamed.BaseViewHolder;
import unnamed.RemoteCallbacks;

public final class InterestsFragment extends BaseTerminalFragment {
  /**
   * Every item whose check was tapped, keyed by id, whether it ended up selected or not; a later
   * tap on the same id replaces the earlier entry.
   */
  private final HashMap<String, CategoryItem> selectedItems = new HashMap<>();
  private InterestsFragment.InterestAdapter interestedAdapter = new InterestsFragment.InterestAdapter();
  private InterestsFragment.InterestAdapter notInterestedAdapter = new InterestsFragment.InterestAdapter();
  /**
   * Number of selected items across both lists; reset in onViewCreated and moved by one on each
   * tap, and submission needs at least 3.
   */
  private int selectedCount;
  /**
   * Lazily created map from view id to found view, cleared in onDestroyView so views from an
   * earlier layout are not handed out.
   */
  private HashMap viewCache;

  /**
   * These static accessors let the anonymous listeners read and write the fragment's private
   * state.
   */
  public static final int getSelectedCount(InterestsFragment fragment) {
    return fragment.selectedCount;
  }

  public static final void setSelectedCount(InterestsFragment fragment, int selectedCount) {
    fragment.selectedCount = selectedCount;
  }

  public static final HashMap getSelectedItems(InterestsFragment fragment) {
    return fragment.selectedItems;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater != null ? inflater.inflate(R.layout.fragment_interests, container, false) : null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    RecyclerView interestedRv = (RecyclerView) this.findCachedView(R.id.interested_rv);
    // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal top-to-bottom
    // order; the recommend list below uses the same setup.
    interestedRv.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
    interestedRv = (RecyclerView) this.findCachedView(R.id.interested_rv);
    interestedRv.setAdapter(this.interestedAdapter);
    RecyclerView recommendRv = (RecyclerView) this.findCachedView(R.id.recommend_rv);
    recommendRv.setLayoutManager(new LinearLayoutManager(this.getContext(), 1, false));
    recommendRv = (RecyclerView) this.findCachedView(R.id.recommend_rv);
    recommendRv.setAdapter(this.notInterestedAdapter);
    // Categories are reloaded each time the view is created, so the split and the count follow the
    // items' current flags.
    List<CategoryItem> categories = this.getCategories();
    List<CategoryItem> selectedCategories = new ArrayList<>();
    List<CategoryItem> unselectedCategories = new ArrayList<>();
    // Reset before counting so a recreated view does not add to an old total.
    this.selectedCount = 0;

    for (CategoryItem item : categories) {
      if (item.getSelected()) {
        selectedCategories.add(item);
        ++this.selectedCount;
        continue;
      }
      unselectedCategories.add(item);
    }

    this.interestedAdapter.setItems(selectedCategories);
    this.notInterestedAdapter.setItems(unselectedCategories);
  }

  public final List<CategoryItem> getCategories() {
    CategoryRequest request = new CategoryRequest();
    List<CategoryItem> categories = request.loadCategories();
    return categories;
  }

  /**
   * Shows a progress dialog that both callbacks dismiss, then sends only flagged items, the
   * interested list first, so unflagged items are left out of the request.
   */
  private final void submitInterests() {
    this.showCancellableProgressBar();
    List<CategoryItem> updateList = new ArrayList<>();
    List<CategoryItem> interestedData = this.interestedAdapter.getData();
    List<CategoryItem> selectedInterested = new ArrayList<>();

    for (CategoryItem item : interestedData) {
      if (item.getSelected()) {
        selectedInterested.add(item);
      }
    }

    updateList.addAll(selectedInterested);
    List<CategoryItem> notInterestedData = this.notInterestedAdapter.getData();
    List<CategoryItem> selectedNotInterested = new ArrayList<>();

    for (CategoryItem item : notInterestedData) {
      if (item.getSelected()) {
        selectedNotInterested.add(item);
      }
    }

    updateList.addAll(selectedNotInterested);
    new CategoryRequest().updateInterests(updateList, new RemoteCallbacks.ResponseListener<BaseResponse>() {
      @Override
      public final void onResponse(BaseResponse response) {
        // Calls update on each item whose check was tapped, including items tapped back to
        // unselected.
        for (String key : (Set<String>) InterestsFragment.getSelectedItems(InterestsFragment.this).keySet()) {
          CategoryItem item = (CategoryItem) InterestsFragment.getSelectedItems(InterestsFragment.this).get(key);
          if (item != null) {
            item.update();
          }
        }
        InterestsFragment.this.dismissProgressDialog();
        InterestsFragment.this.getActivity().finish();
      }
    }, new RemoteCallbacks.ErrorCallback() {
      @Override
      public final void onError(AuthorError error) {
        InterestsFragment.this.dismissProgressDialog();
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(InterestsFragment.this.getContext(), R.string.error, 1).show();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item != null && item.getItemId() == R.id.done) {
      // With fewer than 3 selections, for example 2, a dialog asks for more and nothing is sent;
      // both branches return true so the menu event counts as handled.
      if (this.selectedCount < 3) {
        new AlertDialog.Builder(this.getContext()).setTitle(R.string.oops).setMessage(R.string.select_more_interest).setPositiveButton(R.string.ok, DismissClickListener.instance).show();
      } else {
        this.submitInterests();
      }

      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public int getMenuResId() {
    return R.menu.simple_menu_done;
  }

  /**
   * Returns the cached view for the id, or finds it under the root view and caches it. Before the
   * root view exists it returns null without caching. A lookup that finds nothing stores null, so
   * the next call searches again.
   */
  public View findCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      View root = this.getView();
      if (root == null) {
        return null;
      }

      view = root.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  @Override
  public void applyNightBackground(boolean isNight) {
  }

  public void clearViewCache() {
    if (this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }

  /**
   * Binds a CategoryItem row with its image, its name and a check icon that follows the selected
   * flag, and lets a tap on the check toggle that flag.
   */
  public final class InterestAdapter extends BaseItemAdapter<CategoryItem, BaseViewHolder> {

    @Override
    protected void convert(final BaseViewHolder holder, final CategoryItem item) {
      if (holder != null && item != null) {
        holder.setImageUrl(R.id.interest_img, item.getUrl());
        holder.setText(R.id.interest_name, (CharSequence) item.getName());
        holder.setImageResource(R.id.interest_check, item.getSelected() ? R.drawable.cb_theme_tick : R.drawable.cb_theme_untick);
        holder.setOnClickListener(R.id.interest_check, new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            // Position is read at click time, since the row may have moved after binding;
            // notifyItemChanged below rebinds it so the icon shows the new flag.
            int position = holder.getAdapterPosition();
            item.setSelected(!item.getSelected());
            InterestsFragment fragment = InterestsFragment.this;
            // The flag is already flipped here, so for example a count of 3 and a selected item
            // now false adds -1, giving 2.
            InterestsFragment.setSelectedCount(fragment, InterestsFragment.getSelectedCount(fragment) + (!item.getSelected() ? -1 : 1));
            InterestsFragment.getSelectedItems(InterestsFragment.this).put(item.getId(), item);
            InterestAdapter.this.notifyItemChanged(position);
          }
        });
      }

    }

    public InterestAdapter() {
      // Starts with the row layout and an empty list, which setItems replaces in onViewCreated.
      super(R.layout.layout_item_interest, new ArrayList());
    }
  }
}
