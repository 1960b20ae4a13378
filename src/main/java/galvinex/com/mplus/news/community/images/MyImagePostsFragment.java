/*
 * Shows the current user's image posts in a uniform three-column grid. The feed URL ends in the
 * stored user's id, or in "none" when there is no id. Both the empty view and reload depend on
 * whether a user is stored. A signed-out user sees a login prompt, and reload opens the login
 * screen instead of loading. Any UserInfoHolder event from the event bus runs reload again.
 */
package galvinex.com.mplus.news.community.images;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import galvinex.com.common.account.LoginResponse;
import galvinex.com.common.account.UserInfoHolder;
import galvinex.com.mplus.R;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LoginConstants;
import unnamed.UserPreferences;

public final class MyImagePostsFragment extends BaseImagePostsFragment {
    /**
     * Created in onViewCreated before the base setup; setupAdapterListener throws if it runs
     * earlier.
     */
    public UserPreferences userManager;
    private HashMap viewCache;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        this.userManager = new UserPreferences(context);
        super.onViewCreated(view, bundle);
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // Replaces the base class's spanned layout, so every post takes one cell; the spacing
        // decorations added by the base onViewCreated still apply.
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    public String setupAdapterListener() {
        // A stored user with id "17" gives a URL ending in "/17"; no stored user, or a null id,
        // gives "none".
        UserPreferences userPreferences = this.userManager;
        if (userPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userManager");
        }
        LoginResponse.UserInfo user = userPreferences.getUser();
        if (user != null) {
            String id = user.id;
            if (id != null) {
                return id;
            }
        }
        return "none";
    }

    @Override
    public View createNothingView() {
        View nothingView = super.createNothingView();
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // The flag is 1 when a user is stored, read from a fresh UserPreferences rather than from
        // userManager.
        int i = new UserPreferences(context).getUser() != null ? 1 : 0;
        ImageView imageView;
        TextView textView;
        // Each lookup is guarded, so a missing view, or a layout without these ids, leaves that
        // part unchanged.
        if (nothingView != null) {
            imageView = (ImageView) nothingView.findViewById(R.id.nothing_image_icon);
            if (imageView != null) {
                // Signed-in users get the no-notification icon and signed-out users the
                // not-signed-in icon; the label below follows the same flag.
                imageView.setImageResource(i != 0 ? R.drawable.ic_no_notification : R.drawable.ic_notification_not_signed_in);
            }
        }
        if (nothingView != null) {
            textView = (TextView) nothingView.findViewById(R.id.nothing_text_label);
            if (textView != null) {
                textView.setText(i != 0 ? R.string.nothing_here : R.string.login_to_check_my_posts);
            }
        }
        return nothingView;
    }

    @Override
    public void reload() {
        boolean loggedIn = false;
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        if (new UserPreferences(context).getUser() != null) {
            loggedIn = true;
        }
        // Only a stored user leads to the normal reload. Otherwise the login screen is launched
        // with the value of getCode5 and nothing is loaded.
        if (loggedIn) {
            super.reload();
            return;
        }
        LoginConstants.LoginLauncher companion = LoginConstants.LAUNCHER;
        Context loginContext = getContext();
        Intrinsics.checkExpressionValueIsNotNull(loginContext, "context");
        companion.launch(loginContext, LoginConstants.LAUNCHER.getCode5());
    }

    @Subscribe
    public final void onLoginEvent(UserInfoHolder userInfo) {
        // Reacts to any UserInfoHolder event: the list loads once a user is stored, and the login
        // screen opens again if none is.
        Intrinsics.checkParameterIsNotNull(userInfo, "event");
        reload();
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
