/*
 * Displays notifications fetched from a provider in a refreshable, pageable list. onViewCreated
 * registers with EventBus, shows the spinner and loads the first page. loadData passes the shared
 * Paging state and a callback that clears rows on refresh and hands results to onDataLoaded.
 * Tapping a row opens the linked post's detail screen with the row's refId as the comment id.
 * Login events reload or empty the list, and both the empty view and reload branch on whether
 * UserPreferences returns a user.
 */
package galvinex.com.news.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import galvinex.com.common.account.UserInfoHolder;
import galvinex.com.common.fragment.BaseListFragment;
import galvinex.com.news.R;
import galvinex.com.news.components.TimeAgoFormatter;
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.entity.INewsItem;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.NewsListProviderFactory;
import galvinex.com.news.provider.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BaseItemAdapter;
import unnamed.BaseMultiItemAdapter;
import unnamed.BaseViewHolder;
import unnamed.ItemClickListener;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ListUtils;
import unnamed.LoginConstants;
import unnamed.NewsDetailLauncher;
import unnamed.UserPreferences;

public final class NotificationFragment
  extends BaseListFragment<NotificationItem, Long>
{
  /**
   * Map from view id to looked-up view, created on first use by findViewById and emptied by
   * clearViewCache when the view is destroyed.
   */
  private HashMap viewCache;
  /**
   * A single Paging instance lives as long as the fragment and is passed to every getNotification
   * call, so its token carries over from one page request to the next.
   */
  private final NotificationFragment.Paging paging = new Paging();
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
    // registered twice, so the two calls must stay balanced.
    EventBus.getDefault().register(this);
    getSwipeRefreshLayout().setRefreshing(true);
    // First load runs as a refresh, so the adapter is cleared when the result arrives.
    loadData(Long.valueOf(0L), true);
    getRecyclerView().addOnItemTouchListener((RecyclerView.OnItemTouchListener)new ItemClickListener()
    {
      @Override
      public void onItemClick(BaseItemAdapter<?, ?> adapter, View itemView, int position)
      {
        // Builds a minimal NewsItem from the row's Post. Id falls back to null and type and
        // subType to 0 when the row has no post.
        NewsItem newsItem = new NewsItem();
        NotificationItem notificationItem = (NotificationItem)NotificationFragment.this.getAdapter().getItem(position);
        Post post = notificationItem.getPost();
        newsItem.id = post != null ? post.getId() : null;
        newsItem.display = 13;
        Post typePost = notificationItem.getPost();
        newsItem.type = typePost != null ? typePost.getType() : 0;
        Post subTypePost = notificationItem.getPost();
        newsItem.subType = subTypePost != null ? subTypePost.getSubType() : 0;
        // Without a post id there is nothing to open, so the tap is ignored.
        if (newsItem.id != null)
        {
          Bundle bundle = new Bundle();
          // The row's refId travels in the bundle under EXTRA_COMMENT_ID, so the detail screen
          // receives the referenced comment's id along with the post.
          bundle.putString(BaseCommentNewsDetailFragment.EXTRA_COMMENT_ID, notificationItem.getRefId());
          NewsDetailLauncher.Companion launcher = NewsDetailLauncher.Companion;
          Context context = NotificationFragment.this.getContext();
          Intrinsics.checkExpressionValueIsNotNull(context, "context");
          launcher.startDetailActivity(context, (INewsItem)newsItem, 0, bundle, "notification");
        }
      }
      
      @Override
      public void onItemLongClick(BaseItemAdapter<?, ?> adapter, View itemView, int position) {}
      
      @Override
      public void onItemChildClick(BaseItemAdapter<?, ?> adapter, View itemView, int position) {}
      
      @Override
      public void onItemChildLongClick(BaseItemAdapter<?, ?> adapter, View itemView, int position) {}
    });
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
    clearViewCache();
  }
  
  @Override
  public void loadData(Long lastProps, final boolean refresh)
  {
    // Stored before the request so the provider can read it back through isVerified while building
    // the call.
    paging.setRefreshing(refresh);
    NewsListProviderFactory.Companion.createProvider().getNotification((UserSession)this.paging, (NotificationCallback)new NotificationCallback()
    {
      @Override
      public void onError(String msg)
      {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        // The result can arrive after the view is gone; this guard keeps the callback from
        // touching the adapter, spinner or error view in that case.
        if (!NotificationFragment.this.isDestroyed)
        {
          // Marks load-more as failed, stops the spinner, shows the error view and shows the
          // message in a long toast (duration 1 is Toast.LENGTH_LONG).
          NotificationFragment.this.getAdapter().loadMoreFail();
          NotificationFragment.this.getSwipeRefreshLayout().setRefreshing(false);
          NotificationFragment.this.showError();
          Toast.makeText(NotificationFragment.this.getContext(), (CharSequence)msg, 1).show();
        }
      }
      
      @Override
      public void onSuccess(List<NotificationItem> list)
      {
        if (!NotificationFragment.this.isDestroyed)
        {
          NotificationFragment.this.log("get notification, get latest -> " + refresh);
          // On refresh the old rows are dropped first so the new page replaces them; otherwise the
          // page is appended to what is shown.
          if (refresh) {
            NotificationFragment.this.getAdapter().clear();
          }
          // A null list is handled as an empty one, so onDataLoaded runs on every successful
          // response.
          if (list != null)
          {
            BaseListFragment.onDataLoaded(NotificationFragment.this, refresh, ListUtils.toMutableList((Collection)list), false, 4, null);
            return;
          }
          BaseListFragment.onDataLoaded(NotificationFragment.this, refresh, (List)new ArrayList(), false, 4, null);
        }
      }
    });
  }
  
  @Override
  public View createNothingView()
  {
    View localView = super.createNothingView();
    Context localContext = getContext();
    Intrinsics.checkExpressionValueIsNotNull(localContext, "context");
    // Signed-in state is whether UserPreferences returns a user. It selects both the icon and the
    // label of the empty view.
    boolean signedIn = new UserPreferences(localContext).getUser() != null;
    // The base view and each child lookup may be null, so every step is checked before it is used.
    if (localView != null)
    {
      ImageView localImageView = (ImageView)localView.findViewById(R.id.nothing_image_icon);
      if (localImageView != null) {
        localImageView.setImageResource(signedIn ? R.drawable.ic_no_notification : R.drawable.ic_notification_not_signed_in);
      }
    }
    if (localView != null)
    {
      TextView localTextView = (TextView)localView.findViewById(R.id.nothing_text_label);
      if (localTextView != null) {
        localTextView.setText(signedIn ? R.string.no_notification : R.string.login_to_check_notification);
      }
    }
    return localView;
  }
  
  @Override
  public void reload()
  {
    Context localContext = getContext();
    Intrinsics.checkExpressionValueIsNotNull(localContext, "context");
    if (new UserPreferences(localContext).getUser() == null)
    {
      // Not signed in: open the login screen instead of reloading
      LoginConstants.LoginLauncher localLoginLauncher = LoginConstants.LAUNCHER;
      Context loginContext = getContext();
      Intrinsics.checkExpressionValueIsNotNull(loginContext, "context");
      localLoginLauncher.launch(loginContext, LoginConstants.LAUNCHER.getCode4());
      return;
    }
    super.reload();
  }
  
  @Subscribe
  public final void onLoginEvent(UserInfoHolder event)
  {
    Intrinsics.checkParameterIsNotNull(event, "event");
    // A non-null userInfo triggers reload, which itself re-checks the stored user. Otherwise the
    // rows are cleared and the empty view is shown, and createNothingView then picks the
    // not-signed-in icon and text.
    if (event.getUserInfo() != null)
    {
      reload();
      return;
    }
    getAdapter().clear();
    showEmpty(false);
  }
  
  @Override
  public BaseMultiItemAdapter<NotificationItem, BaseViewHolder> createAdapter()
  {
    return (BaseMultiItemAdapter)new BaseMultiItemAdapter<NotificationItem, BaseViewHolder>()
    {
      {
        // Only item type 1 has a layout; NotificationItem.getItemType returns its type field,
        // which defaults to 1.
        addItemType(1, R.layout.layout_item_notification);
      }
      
      @Override
      protected void convert(BaseViewHolder holder, NotificationItem item)
      {
        Intrinsics.checkParameterIsNotNull(item, "item");
        // Both the name and the content go through String.valueOf and htmlEncode, so a missing
        // commentator shows the text "null". For name "A&B" and content "x<y" the markup is
        // "<b>A&amp;B</b> " + reply text + ": x&lt;y", so only the bold tag is real HTML.
        String missingName = null;
        if (holder != null)
        {
          int iconId = R.id.notification_icon;
          Commentator commentator = item.getCommentator();
          holder.setImageUrl(iconId, commentator != null ? commentator.getPicture() : null, R.drawable.user_avatar_holder);
        }
        StringBuilder builder = new StringBuilder().append("<b>");
        Commentator commentator = item.getCommentator();
        Spanned title = Html.fromHtml(builder.append(TextUtils.htmlEncode(String.valueOf(commentator != null ? commentator.getName() : missingName)))
                .append("</b> ").append(NotificationFragment.this.getString(R.string.someone_post_reply_plain))
                .append(": ").append(TextUtils.htmlEncode(String.valueOf(item.getContent()))).toString());
        if (holder != null) {
          holder.setText(R.id.notification_title_tv, (CharSequence)title);
        }
        if (holder != null) {
          holder.setText(R.id.notification_time_tv, (CharSequence)TimeAgoFormatter.formatTimeAgo(NotificationFragment.this.getContext(), item.getCreateTime()));
        }
        if (holder != null) {
          holder.setVisible(R.id.notification_more_btn, false);
        }
        if (holder != null) {
          holder.addOnClickListener(R.id.notification_more_btn);
        }
      }
    };
  }
  
  @Override
  public View findViewById(int id)
  {
    // The map is created on first use. On a miss the id is looked up in the root view and the
    // result cached, even if that result is null; with no root view, null is returned and nothing
    // is cached.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View localView1 = (View)this.viewCache.get(Integer.valueOf(id));
    if (localView1 == null)
    {
      View localView2 = getView();
      if (localView2 == null) {
        return null;
      }
      localView1 = localView2.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), localView1);
    }
    return localView1;
  }
  
  @Override
  public void clearViewCache()
  {
    // Dropping cached views keeps no references into a destroyed view hierarchy.
    if (this.viewCache != null) {
      this.viewCache.clear();
    }
  }
  
  // Paging state handed to the notification request
  private static final class Paging
    implements UserSession
  {
    /**
     * Exposed to the provider through isVerified.
     */
    private boolean refreshing;
    /**
     * Exposed to the provider through isLoggedIn; it starts true.
     */
    private boolean hasMore = true;
    /**
     * Paging token, starting at "0" for the first request.
     */
    private String time = "0";
    
    public final void setRefreshing(boolean refreshing)
    {
      this.refreshing = refreshing;
    }
    
    @Override
    public void setToken(String time)
    {
      Intrinsics.checkParameterIsNotNull(time, "time");
      // Empty tokens are ignored, so the last cursor is kept: after "42" then "" the token is
      // still "42".
      if (time.length() > 0) {
        this.time = time;
      }
    }
    
    @Override
    public String getToken()
    {
      return this.time;
    }
    
    @Override
    public boolean isLoggedIn()
    {
      return this.hasMore;
    }
    
    @Override
    public boolean isVerified()
    {
      return this.refreshing;
    }
  }
}
