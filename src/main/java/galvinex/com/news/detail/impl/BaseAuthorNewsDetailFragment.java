/*
 * Adds an author header to a news detail screen. The author's name and avatar open the author
 * page, and either a follow button or a more button shows, depending on whether the author is
 * followed. Author data is bound once, tracked by authorBound: from the list item if it has an
 * author name, otherwise from the loaded detail. Follow and unfollow callbacks refresh the
 * buttons, and the more button opens a menu to unfollow or to toggle notifications for the author
 * through a NewsService provider.
 */
package galvinex.com.news.detail.impl;

import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.network.ImageLoader;

import galvinex.com.news.R;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.detail.related.RelatedNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.provider.ActionCallback;
import galvinex.com.news.provider.NewsListProviderFactory;
import galvinex.com.news.provider.NewsService;

import unnamed.NewsDetailLauncher;

public abstract class BaseAuthorNewsDetailFragment extends RelatedNewsDetailFragment {
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // The views are looked up before super.onViewCreated, so they are already set for any
        // binding the base class starts from there.
        followButton = view.findViewById(R.id.account_follow_btn);
        followMoreButton = view.findViewById(R.id.account_follow_more);
        followMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });

        authorName = (TextView) view.findViewById(R.id.news_detail_author_name);
        authorIcon = (ImageView) view.findViewById(R.id.news_detail_author_icon);
        // One listener serves both the name and the avatar, and it does nothing while getAuthor
        // returns null.
        View.OnClickListener openAuthorPageOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAuthor() != null) {
                    NewsDetailLauncher.Companion.openAuthorPage(getContext(), getAuthor());
                }
            }
        };
        if (authorName != null) {
            authorName.setOnClickListener(openAuthorPageOnClickListener);
        }
        if (authorIcon != null) {
            authorIcon.setOnClickListener(openAuthorPageOnClickListener);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void bindItem(NewsItem newsItem) {
        super.bindItem(newsItem);
        // An empty author name skips binding here and leaves authorBound false, so onDetailLoaded
        // binds the author later.
        if (!newsItem.author.isEmpty()) {
            bindAuthorInfo(newsItem);
        }
    }

    @Override
    protected boolean onDetailLoaded(NewsDetailInfo info, boolean cache) {
        // Once destroyed, the detail is ignored: false is returned without calling the base class
        // or touching the views.
        if (isDestroyed) {
            return false;
        }
        boolean ret = super.onDetailLoaded(info, cache);
        // Binds from the detail only if bindItem did not already bind the author.
        if (!authorBound && info != null) {
            bindAuthorInfo(info);
        }
        return ret;
    }

    /**
     * Name and avatar come from data, while the follow state is read from the fragment's own
     * newsItem.
     */
    protected void bindAuthorInfo(NewsItem data) {
        authorBound = true;
        if (authorName != null) {
            authorName.setText(data.author);
        }
        ImageLoader.getInstance().displayWithPlaceholder(data.authorPicture,
            authorIcon, R.drawable.user_avatar_holder);
        updateFollowButtons(newsItem.getAuthor().getFollowed());
    }

    @Override
    public void onFollowed(AbstractUser author) {
        super.onFollowed(author);
        updateFollowButtons(author.getFollowed());
    }

    @Override
    public void onUnfollowed(AbstractUser author) {
        super.onUnfollowed(author);
        updateFollowButtons(author.getFollowed());
    }

    private boolean authorBound = false;
    private View followButton;
    private View followMoreButton;
    private TextView authorName;
    private ImageView authorIcon;

    /**
     * Exactly one of the two buttons is visible: followed shows the more button, otherwise the
     * follow button.
     */
    private void updateFollowButtons(boolean followed) {
        if (followed) {
            followButton.setVisibility(View.GONE);
            followMoreButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followMoreButton.setVisibility(View.GONE);
        }
    }

    private void showMoreMenu(View anchor) {
        // The subscription state is read once when the menu opens. The menu title and the toggle
        // below both use this snapshot, so choosing the item asks for the opposite state.
        boolean isAuthorSubscribed = newsStore.isNotificationEnabled(newsItem.authorId);
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.news_feed_popup_menu, popupMenu.getMenu());
        MenuItem item = popupMenu.getMenu().findItem(R.id.set_notification);
        item.setTitle(isAuthorSubscribed ? R.string.turn_off_notification :
            R.string.turn_on_notification);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.unfollow) {
                    unfollow();
                    return true;
                }
                if (item.getItemId() == R.id.set_notification) {
                    boolean subscribe = !isAuthorSubscribed;
                    setSubscribed(newsItem.authorId, subscribe);
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void setSubscribed(String authorId, boolean subscribe) {
        // The callback hides the progress and reports only failures, falling back to the generic
        // error string when msg is null.
        showCancellableProgressBar();
        ActionCallback cb = new ActionCallback() {
            @Override
            public void onResult(boolean result, String msg) {
                dismissProgressDialog();
                if (!result) {
                    Toast.makeText(getContext(),
                        msg == null ? getContext().getString(R.string.error) : msg, Toast.LENGTH_LONG)
                        .show();
                }
            }
        };
        // A provider is created for each call, and the one callback above serves both subscribe
        // and unsubscribe.
        NewsService service = NewsListProviderFactory.Companion.createProvider();
        if (subscribe) {
            service.subscribe(authorId, cb);
        } else {
            service.unsubscribe(authorId, cb);
        }
    }

}
