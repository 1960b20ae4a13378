/*
 * Binds author rows in a news list and handles their follow, unfollow, notification and dismiss
 * actions. A tap on follow checks for a stored user: if there is none it opens login and keeps the
 * follow in pendingAction, and onLoginEvent runs that action once a login carries user info. Each
 * network action shows a progress view, waits 500 ms, calls NewsService and restores the controls
 * in its callback. A successful follow or unfollow flips the author's followed flag, refreshes the
 * row with a payload and posts a CommentAuthorPosition on EventBus.
 */
package galvinex.com.news.author;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import galvinex.com.common.account.UserInfoHolder;
import galvinex.com.news.R;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.entity.IAuthor;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.list.NewsListAdapter;
import galvinex.com.news.provider.ActionCallback;
import galvinex.com.news.provider.NewsService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics;
import unnamed.BaseMultiItemAdapter;
import unnamed.CommentAuthorPosition;
import unnamed.ListUtils;
import unnamed.LoginConstants;
import unnamed.NewsDetailLauncher;
import unnamed.NewsLocalStore;
import unnamed.SizedItem;
import unnamed.UserPreferences;
import unnamed.ViewTypes;
import unnamed.BaseViewHolder;

/**
 * Subclasses supply the list items; each item exposes its author through IAuthor.getAuthor, and
 * rows with a null author are left unbound.
 */
public abstract class AbsAuthorAdapter<T extends IAuthor>
  extends BaseMultiItemAdapter<T, BaseViewHolder>
{
  private final Fragment fragment;
  private final NewsService provider;
  // Follow action waiting for the user to log in
  private Runnable pendingAction;
  /**
   * Holds the per-user notification state that showMoreMenu reads to title its menu entry.
   */
  private final NewsLocalStore notificationSettings;
  
  public AbsAuthorAdapter(Fragment fragment, NewsService provider, List<T> list)
  {
    super(list);
    this.fragment = fragment;
    this.provider = provider;
    
    Context context = this.fragment.getContext();
    this.notificationSettings = new NewsLocalStore(context);
    
    // Registers layout_follower as the layout for view type 100.
    addItemType(100, R.layout.layout_follower);
  }
  
  @Override
  protected void convert(BaseViewHolder holder, T item)
  {
    // Passes null payloads, which convert treats as a partial bind that only toggles the follow
    // and more groups.
    convert(holder, item, null);
  }
  
  @Override
  protected void convert(BaseViewHolder holder, final T item, List<Object> payloads)
  {
    if ((item != null) && (holder != null))
    {
      final AbstractUser user = item.getAuthor();
      if (user != null)
      {
        // Exactly one of the two groups is visible: follow when the author is not followed, more
        // when they are.
        if (user.getFollowed()) {
          holder.setVisible(R.id.feed_account_follow_group, false);
        } else {
          holder.setVisible(R.id.feed_account_follow_group, true);
        }
        if (user.getFollowed()) {
          holder.setVisible(R.id.feed_account_more_group, true);
        } else {
          holder.setVisible(R.id.feed_account_more_group, false);
        }
        // Only an empty payload list goes on to a full bind. Null, or any payload such as the
        // author-type refresh sent after follow changes, stops here once visibility is updated.
        if ((payloads == null) || (payloads.size() != 0)) {
          return;
        }
        holder.setText(R.id.feed_account_name, (CharSequence)user.getUserName());
        holder.setText(R.id.feed_account_detail, (CharSequence)"");
        
        holder.setText(R.id.feed_account_follow_label, R.string.follow);
        holder.loadImage(R.id.feed_account_icon, user.getPicture(), R.drawable.user_avatar_holder);
        
        // The position is captured at bind time. setNotification refreshes this index, while
        // follow and unfollow success look the user up in the data instead.
        final int position = holder.getPosition();
        final View itemView = holder.itemView;
        holder.setOnClickListener(R.id.feed_account_follow_btn, new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            View view = itemView;
            AbsAuthorAdapter.followOrLoginStatic(AbsAuthorAdapter.this, position, view, user);
          }
        });
        holder.setOnClickListener(R.id.feed_account_more_btn, new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            View view = itemView;
            AbsAuthorAdapter.showMoreMenuStatic(AbsAuthorAdapter.this, position, view, user);
          }
        });
        holder.setOnClickListener(R.id.feed_account_dismiss_btn, new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            NewsService provider = AbsAuthorAdapter.this.getProvider();
            if (provider != null) {
              provider.notInterest(user);
            }
            // The index is logged before remove() so it still points at the row being dismissed.
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("remove: ");
            logMessage.append(AbsAuthorAdapter.this.getData().indexOf(item));
            Analytics.log("AbsAuthorAdapter", logMessage.toString());
            AbsAuthorAdapter.this.remove(item);
          }
        });
        holder.setOnClickListener(R.id.feed_account_icon, new View.OnClickListener()
        {
          @Override
          public final void onClick(View v)
          {
            // Avatar taps do nothing for NewsItem rows that have disableFollow set.
            if (((item instanceof NewsItem)) && (((NewsItem)item).disableFollow)) {
              return;
            }
            AbsAuthorAdapter.openUserPageStatic(AbsAuthorAdapter.this, user);
          }
        });
      }
    }
  }
  
  private final void followOrLogin(final int position, final View v, final AbstractUser user)
  {
    Context context = this.fragment.getContext();
    // With no stored user, login is launched and the follow is deferred until onLoginEvent sees
    // user info.
    if (new UserPreferences(context).getUser() == null)
    {
      LoginConstants.LoginLauncher launcher = LoginConstants.LAUNCHER;
      Context loginContext = this.fragment.getContext();
      launcher.launch(loginContext, LoginConstants.LAUNCHER.getCode2());
      Runnable action = (Runnable)new Runnable()
      {
        @Override
        public final void run()
        {
          AbsAuthorAdapter.followStatic(AbsAuthorAdapter.this, position, v, user);
        }
      };
      this.pendingAction = action;
    }
    else
    {
      follow(position, v, user);
    }
  }
  
  private final void follow(final int position, View v, final AbstractUser user)
  {
    // Views are found inside the tapped row. The button stays disabled and the progress view
    // visible until the service callback runs.
    final View btn = v.findViewById(R.id.feed_account_follow_btn);
    final View progress = v.findViewById(R.id.feed_account_follow_progress);
    if (progress != null) {
      progress.setVisibility(0);
    }
    if (btn != null) {
      btn.setEnabled(false);
    }
    // Handler() uses the looper of the calling thread, here the click's thread, so the service
    // call starts 500 ms after the tap.
    new Handler().postDelayed((Runnable)new Runnable()
    {
      @Override
      public final void run()
      {
        NewsService provider = getProvider();
        if (provider != null) {
          provider.follow(user.getUserId(), (ActionCallback)new ActionCallback()
          {
            @Override
            public void onResult(boolean success, String message)
            {
              View button = btn;
              if (button != null) {
                button.setEnabled(true);
              }
              View progressView = progress;
              if (progressView != null) {
                // 8 is View.GONE and 0 is View.VISIBLE.
                progressView.setVisibility(8);
              }
              if (success)
              {
                onFollowSuccess(position, user);
              }
              else
              {
                Context context = fragment.getContext();
                // A null message falls back to R.string.error. Toast duration 1 is
                // Toast.LENGTH_LONG.
                if (message == null) {
                  message = AbsAuthorAdapter.contextOf(AbsAuthorAdapter.this).getString(R.string.error);
                }
                Toast.makeText(context, (CharSequence)message, 1).show();
              }
            }
          });
        }
      }
    }, 500L);
  }
  
  private final void unfollow(final int position, View v, final AbstractUser user)
  {
    // Unlike follow, unfollow hides the more button rather than disabling it, then shows it again
    // in the callback.
    final View btn = v.findViewById(R.id.feed_account_more_btn);
    final View progress = v.findViewById(R.id.feed_account_unfollow_progress);
    if (progress != null) {
      progress.setVisibility(0);
    }
    if (btn != null) {
      btn.setVisibility(8);
    }
    new Handler().postDelayed((Runnable)new Runnable()
    {
      @Override
      public final void run()
      {
        NewsService provider = getProvider();
        if (provider != null) {
          provider.unfollow(user.getUserId(), (ActionCallback)new ActionCallback()
          {
            @Override
            public void onResult(boolean success, String message)
            {
              View view = btn;
              if (view != null) {
                view.setVisibility(0);
              }
              view = progress;
              if (view != null) {
                view.setVisibility(8);
              }
              if (success)
              {
                onUnfollowSuccess(user);
              }
              else
              {
                Context context = fragment.getContext();
                if (message == null) {
                  message = AbsAuthorAdapter.contextOf(AbsAuthorAdapter.this).getString(R.string.error);
                }
                Toast.makeText(context, (CharSequence)message, 1).show();
              }
            }
          });
        }
      }
    }, 500L);
  }
  
  /**
   * Exposes the base adapter's mContext so the anonymous callbacks can load strings.
   */
  public static final Context contextOf(AbsAuthorAdapter adapter)
  {
    return adapter.mContext;
  }
  
  /**
   * The static forwarders let the listener classes call this adapter's private methods.
   */
  public static final void followOrLoginStatic(AbsAuthorAdapter adapter, int position, View v, AbstractUser user)
  {
    adapter.followOrLogin(position, v, user);
  }
  
  public static final void followStatic(AbsAuthorAdapter adapter, int position, View v, AbstractUser user)
  {
    adapter.follow(position, v, user);
  }
  
  public static final void openUserPageStatic(AbsAuthorAdapter adapter, AbstractUser user)
  {
    adapter.openUserPage(user);
  }
  
  public static final void setNotificationStatic(AbsAuthorAdapter adapter, int position, AbstractUser user, boolean enable, View v)
  {
    adapter.setNotification(position, user, enable, v);
  }
  
  public static final void showMoreMenuStatic(AbsAuthorAdapter adapter, int position, View v, AbstractUser user)
  {
    adapter.showMoreMenu(position, v, user);
  }
  
  public static final void unfollowStatic(AbsAuthorAdapter adapter, int position, View v, AbstractUser user)
  {
    adapter.unfollow(position, v, user);
  }
  
  private final void openUserPage(AbstractUser user)
  {
    NewsDetailLauncher.Companion launcher = NewsDetailLauncher.Companion;
    Context context = this.fragment.getContext();
    launcher.openAuthorPage(context, user);
  }
  
  public final Fragment getFragment()
  {
    return this.fragment;
  }
  
  public final NewsLocalStore getNotificationSettings()
  {
    return this.notificationSettings;
  }
  
  public final NewsService getProvider()
  {
    return this.provider;
  }
  
  public final void onLoginEvent(UserInfoHolder event)
  {
    // Only a login that carries user info runs and clears the pending action; an event without it
    // leaves the action waiting.
    if (event.getUserInfo() != null)
    {
      Runnable action = this.pendingAction;
      if (action != null) {
        action.run();
      }
      this.pendingAction = null;
    }
  }
  
  public void onFollowSuccess(int position, AbstractUser user)
  {
    // Updating the model first matters: the payload refresh below rebinds only the follow and more
    // groups from getFollowed().
    user.setFollowed(true);
    List<T> data = getData();
    notifyItemChanged(ListUtils.indexOf(data, (IAuthor)user), Integer.valueOf(NewsListAdapter.Companion.getAuthorType()));
    int size;
    // The size comes from the fragment when it implements SizedItem; otherwise ViewTypes type zero
    // is used.
    if ((fragment instanceof SizedItem)) {
      size = ((SizedItem)fragment).getSize();
    } else {
      size = ViewTypes.Companion.getTypeZero();
    }
    EventBus.getDefault().post(new CommentAuthorPosition(user, size));
  }
  
  private final void showMoreMenu(final int position, final View v, final AbstractUser user)
  {
    // The menu shows the opposite of the current state, and choosing it sends the inverse. For
    // example, when enabled is true the title reads "turn off" and enabled ^ true passes false, so
    // setNotification unsubscribes.
    final boolean enabled = notificationSettings.isNotificationEnabled(user.getUserId());
    PopupMenu popupMenu = new PopupMenu(v.getContext(), v.findViewById(R.id.feed_account_more_btn));
    MenuInflater menuInflater = popupMenu.getMenuInflater();
    Menu menu = popupMenu.getMenu();
    menuInflater.inflate(R.menu.news_feed_popup_menu, menu);
    MenuItem menuItem = popupMenu.getMenu().findItem(R.id.set_notification);
    int i;
    if (enabled) {
      i = R.string.turn_off_notification;
    } else {
      i = R.string.turn_on_notification;
    }
    menuItem.setTitle(i);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    {
      @Override
      public final boolean onMenuItemClick(MenuItem it)
      {
        // Unknown item ids return false so the menu reports them as unhandled; unfollow and
        // set_notification return true.
        switch (it.getItemId())
        {
        default: 
          return false;
        case R.id.unfollow: 
          unfollowStatic(AbsAuthorAdapter.this, position, v, user);
          break;
        case R.id.set_notification: 
          setNotificationStatic(AbsAuthorAdapter.this, position, user, (boolean)(enabled ^ true), v);
        }
        return true;
      }
    });
    popupMenu.show();
  }
  
  public void onUnfollowSuccess(AbstractUser user)
  {
    user.setFollowed(false);
    List<T> data = getData();
    notifyItemChanged(ListUtils.indexOf(data, (IAuthor)user), Integer.valueOf(NewsListAdapter.Companion.getAuthorType()));
    int size;
    if ((fragment instanceof SizedItem)) {
      size = ((SizedItem)fragment).getSize();
    } else {
      size = ViewTypes.Companion.getTypeZero();
    }
    EventBus.getDefault().post(new CommentAuthorPosition(user, size));
  }
  
  /**
   * Reuses the unfollow progress view and hides the more button while the subscribe or unsubscribe
   * call runs.
   */
  private final void setNotification(final int position, final AbstractUser user, final boolean enable, View v)
  {
    final View btn = v.findViewById(R.id.feed_account_more_btn);
    final View progress = v.findViewById(R.id.feed_account_unfollow_progress);
    if (progress != null) {
      progress.setVisibility(0);
    }
    if (btn != null) {
      btn.setVisibility(8);
    }
    ActionCallback actionCallback = new ActionCallback()
    {
      @Override
      public void onResult(boolean success, String message)
      {
        View view = progress;
        if (view != null) {
          view.setVisibility(8);
        }
        view = btn;
        if (view != null) {
          view.setVisibility(0);
        }
        // The row is refreshed at the bind-time position whether the call succeeded or failed.
        notifyItemChanged(position, Integer.valueOf(NewsListAdapter.Companion.getAuthorType()));
        if (!success) {
          Context context = AbsAuthorAdapter.contextOf(AbsAuthorAdapter.this);
          CharSequence text;
          if (message != null) {
            text = (CharSequence)message;
          } else {
            text = (CharSequence)AbsAuthorAdapter.contextOf(AbsAuthorAdapter.this).getString(R.string.error);
          }
          Toast.makeText(context, text, 1).show();
        }
      }
    };
    if (enable)
    {
      NewsService provider = this.provider;
      if (provider != null) {
        provider.subscribe(user.getUserId(), actionCallback);
      }
    }
    else
    {
      NewsService provider = this.provider;
      if (provider != null) {
        provider.unsubscribe(user.getUserId(), actionCallback);
      }
    }
  }
  
  /**
   * Lets outside code install or clear the deferred action that onLoginEvent runs.
   */
  public final void setPendingAction(Runnable pendingAction)
  {
    this.pendingAction = pendingAction;
  }
}
