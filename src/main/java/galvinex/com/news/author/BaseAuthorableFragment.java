/*
 * Base fragment for screens about one author that lets the user follow that author and keeps the
 * follow state in step across instances. Subclasses supply the author through getAuthor. The
 * signed-in user is read from stored preferences when the view is created and replaced when a
 * login event arrives. A click on the follow button first asks for login if no user is known and
 * saves the follow as a pending action for onUserLogin to run. Otherwise it disables the button,
 * shows progress and sends the request after a delay. Results go out on the default EventBus as
 * CommentAuthorPosition events, which other instances mirror.
 */
package galvinex.com.news.author;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import galvinex.com.abs.AdMarker;
import galvinex.com.common.account.LoginResponse;
import galvinex.com.common.account.UserInfoHolder;
import galvinex.com.common.base.BaseTerminalFragment;
import galvinex.com.news.R;
import galvinex.com.news.detail.comments.AbstractUser;
import galvinex.com.news.provider.ActionCallback;
import galvinex.com.news.provider.NewsListProviderFactory;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.CommentAuthorPosition;
import unnamed.LoginConstants;
import unnamed.SizedItem;
import unnamed.UserPreferences;

public abstract class BaseAuthorableFragment extends BaseTerminalFragment implements AdMarker, SizedItem {

    /**
     * Work to run once a login event arrives; it is set by requestLogin or setPendingAction and
     * cleared after it runs.
     */
    private Runnable pendingAction;
    /**
     * Signed-in user, or null when none is known, in which case a follow click goes to login
     * first.
     */
    private AbstractUser user;

    // Accessors used by the listeners below to reach the private steps of the follow flow.
    public static final void runRequireLogin(BaseAuthorableFragment fragment) {
        fragment.requireLoginThenFollow();
    }

    public static final void runPerformFollow(BaseAuthorableFragment fragment) {
        fragment.performFollow();
    }

    public static final void runHideFollowProgress(BaseAuthorableFragment fragment) {
        fragment.hideFollowProgress();
    }

    public final AbstractUser getUser() {
        return user;
    }

    public final void setPendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the Subscribe methods below receive events; onDestroyView unregisters, and EventBus
        // throws if an object is registered twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        // Runs before the click listener is set, so the first click already sees any stored user.
        loadCurrentUser();

        View followBtn = view.findViewById(R.id.account_follow_btn);
        AbstractUser user = getAuthor();
        // An author already followed has the button hidden, but the listener is still attached
        // below.
        if (user != null && user.getFollowed() && followBtn != null) {
            followBtn.setVisibility(View.GONE);
        }

        if (followBtn != null) {
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    runRequireLogin(BaseAuthorableFragment.this);
                }
            });
        }
    }

    private final void loadCurrentUser() {
        Context context = getContext();
        // When UserPreferences returns null, user keeps its current value, which is null on a new
        // fragment.
        LoginResponse.UserInfo user = new UserPreferences(context).getUser();
        if (user != null) {
            this.user = new AbstractUser();
            this.user.setId(user.id);
            this.user.setName(user.nickname);
            this.user.setPicture(user.profilePic);
            this.user.setPgcId(user.pgcId);
        }

    }

    public abstract AbstractUser getAuthor();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, login and follow events no longer reach this fragment.
        EventBus.getDefault().unregister(this);
        clearViewCache();
    }

    public void unfollow() {
        final AbstractUser author = getAuthor();
        if (author != null) {
            showCancellableProgressBar();
            // The callback updates the author object captured above, even if getAuthor later
            // returns another one.
            NewsListProviderFactory.Companion.createProvider().unfollow(author.getUserId(), (ActionCallback) (new ActionCallback() {
                @Override
                public void onResult(boolean ok, String msg) {
                    dismissProgressDialog();
                    // Only success marks the author unfollowed and refreshes the screen; on
                    // failure the progress dialog is just closed.
                    if (ok) {
                        author.setFollowed(false);
                        onUnfollowed(author);
                    } else {
                        dismissProgressDialog();
                    }
                }
            }));
        }

    }

    /**
     * Launches login with requestCode and stores runnable for onUserLogin, replacing any earlier
     * pending action.
     */
    public void requestLogin(Runnable runnable, int requestCode) {
        LoginConstants.LAUNCHER.launch(this.getContext(), requestCode);
        this.pendingAction = runnable;
    }

    private final void requireLoginThenFollow() {
        if (this.user == null) {
            // Follow again once the login result arrives in onUserLogin
            this.requestLogin((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    runPerformFollow(BaseAuthorableFragment.this);
                }
            }), LoginConstants.LAUNCHER.getFollow());
        } else {
            this.performFollow();
        }

    }

    private final void performFollow() {
        // Without an author nothing happens: the button stays enabled and no progress view is
        // shown.
        final AbstractUser author = getAuthor();
        if (author != null) {
            View view = this.getView();
            if (view != null) {
                view = view.findViewById(R.id.account_follow_btn);
                if (view != null) {
                    view.setEnabled(false);
                }
            }

            view = this.getView();
            if (view != null) {
                view = view.findViewById(R.id.account_follow_progress);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            (new Handler()).postDelayed((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    NewsListProviderFactory.Companion.createProvider().follow(author.getUserId(), (ActionCallback) (new ActionCallback() {
                        @Override
                        public void onResult(boolean ok, String msg) {
                            // Progress is hidden and the button re-enabled for either outcome;
                            // only success marks the author followed and calls onFollowed.
                            runHideFollowProgress(BaseAuthorableFragment.this);
                            if (ok) {
                                author.setFollowed(true);
                                onFollowed(author);
                            } else {
                                runHideFollowProgress(BaseAuthorableFragment.this);
                            }
                        }
                    }));
                }
            }), 400L);
        }

    }

    /**
     * Shows an unfollow on screen: it re-enables and shows the button, hides the progress view,
     * rebuilds the options menu and posts the change with this fragment's getSize value.
     */
    public void onUnfollowed(AbstractUser author) {
        View view = this.getView();
        if (view != null) {
            view = view.findViewById(R.id.account_follow_btn);
            if (view != null) {
                view.setEnabled(true);
            }
        }

        view = this.getView();
        if (view != null) {
            view = view.findViewById(R.id.account_follow_btn);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

        view = this.getView();
        if (view != null) {
            view = view.findViewById(R.id.account_follow_progress);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        if (this.getActivity() != null) this.getActivity().invalidateOptionsMenu();
        // Other instances do not mirror this post, because onAuthorFollowChangedEvent acts only
        // when the event's author is followed.
        EventBus.getDefault().post(new CommentAuthorPosition(author, this.getSize()));
    }

    /**
     * Hides the follow button and rebuilds the options menu, then posts the new state so other
     * instances can mirror it.
     */
    public void onFollowed(AbstractUser author) {
        View view = this.getView();
        if (view != null) {
            view = view.findViewById(R.id.account_follow_btn);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }

        if (this.getActivity() != null) this.getActivity().invalidateOptionsMenu();
        // A follow heard from a sibling is not told again, or two screens would answer each other without end.
        if (!followHeard) EventBus.getDefault().post(new CommentAuthorPosition(author, this.getSize()));
    }

    /** Set while onFollowed shows a follow that a sibling told of. */
    private boolean followHeard;

    /**
     * Undoes the loading state set by performFollow: it re-enables the button and hides the
     * progress view, and leaves the button's visibility unchanged.
     */
    private final void hideFollowProgress() {
        View view = this.getView();
        if (view != null) {
            view = view.findViewById(R.id.account_follow_btn);
            if (view != null) {
                view.setEnabled(true);
            }
        }

        view = this.getView();
        if (view != null) {
            view = view.findViewById(R.id.account_follow_progress);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public final void onAuthorFollowChangedEvent(CommentAuthorPosition event) {
        AbstractUser author = this.getAuthor();
        // All three must hold: the event's position differs from this fragment's getSize, which
        // skips this fragment's own posts; its author equals this fragment's author; and that
        // author is now followed.
        if (event.getPosition() != this.getSize()
                && (event.getAuthor() == null ? author == null : event.getAuthor().equals(author))
                && event.getAuthor().getFollowed()) {
            // The flag is held only for the call below, so onFollowed hides the button without
            // posting again.
            followHeard = true;
            this.onFollowed(event.getAuthor());
            followHeard = false;
        }

    }

    @Subscribe
    public void onUserLogin(UserInfoHolder event) {
        // An event without user info is ignored, and any pending action is kept for a later login.
        if (event.getUserInfo() != null) {
            LoginResponse.UserInfo user = event.getUserInfo();
            String id = user.id;
            String nickname = user.nickname;
            String profilePic = user.profilePic;
            // Unlike loadCurrentUser, this user is built from id, nickname and picture only,
            // without pgcId.
            this.user = new AbstractUser(id, nickname, profilePic);
            Runnable action = this.pendingAction;
            if (action != null) {
                action.run();
            }

            // Cleared after it runs, so a later login event does not repeat the follow.
            this.pendingAction = (Runnable) null;
        }

    }

    private HashMap viewCache;

    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A cached null from a missing id counts as a miss, so that id is searched again on each
        // call.
        View view = (View) viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) return null;
            view = view2.findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
