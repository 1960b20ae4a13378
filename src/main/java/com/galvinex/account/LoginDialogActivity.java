/*
 * Login prompt shown in a dialog layout: onCreate maps the int from extra to a title and message,
 * fills login_title and login_content, and makes btn_skip close the screen. Once a user is loaded
 * the screen just finishes, with no further navigation.
 */
package com.galvinex.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import galvinex.com.common.account.BaseLoginActivity;
import galvinex.com.common.account.LoginResponse;
import galvinex.com.mplus.R;

import java.util.HashMap;

import unnamed.LoginConstants;

public final class LoginDialogActivity extends BaseLoginActivity {
    private HashMap viewsById;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0 and goes to whichever branch below first returns 0, or to the
        // fallback if none does.
        int from = this.getIntent().getIntExtra("from", 0);
        String title;
        String content;
        // Branches are tested in order and the first equal constant wins, so if two getters share
        // a value the later branch is never reached. Only follow and doa get their own titles; the
        // rest use the generic login title with a reason-specific message.
        if (from == LoginConstants.LAUNCHER.getComment()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_comment);
        } else if (from == LoginConstants.LAUNCHER.getFollow()) {
            title = this.getString(R.string.login_follow_title);
            content = this.getString(R.string.login_follow_content);
        } else if (from == LoginConstants.LAUNCHER.getDoa()) {
            title = this.getString(R.string.login_doa_title);
            content = this.getString(R.string.login_doa_content);
        } else if (from == LoginConstants.LAUNCHER.getNotifications()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_view_notifications);
        } else if (from == LoginConstants.LAUNCHER.getMyPosts()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_check_my_posts);
        } else if (from == LoginConstants.LAUNCHER.getCreatePost()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_create_your_post);
        } else if (from == LoginConstants.LAUNCHER.getCheckBalance()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_check_balance);
        } else if (from == LoginConstants.LAUNCHER.getContribute()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_contribute);
        } else if (from == LoginConstants.LAUNCHER.getTopUp()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_top_up);
        } else if (from == LoginConstants.LAUNCHER.getPay()) {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = this.getString(R.string.login_to_pay);
        } else {
            title = this.getString(com.galvinex.solat.R.string.login);
            content = "";
        }

        // Both lookups are cast and used without a null check, so the layout must contain
        // login_title and login_content as TextViews.
        View label = this.findViewById(R.id.login_title);
        ((TextView)label).setText(title);
        label = this.findViewById(R.id.login_content);
        ((TextView)label).setText(content);
        // btn_skip is resolved through a different R class than the other ids, and here it
        // dismisses the screen without logging in.
        this.findViewById(com.galvinex.solat.clean.R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginDialogActivity.this.finish();
            }
        });
    }

    @Override
    public void onUserLoaded(LoginResponse.UserInfo user) {
        this.finish();
    }

    @Override
    public View getCachedView(int id) {
        // Same lazy id-to-View cache as the other login screens; onCreate here calls findViewById
        // directly and does not go through it.
        if (this.viewsById == null) {
            this.viewsById = new HashMap();
        }

        View view = (View)this.viewsById.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewsById.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_login;
    }
}
