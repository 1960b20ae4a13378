/*
 * Main wallet screen. On each view creation it removes the "topUp" entry from WalletStore and
 * wires the history button to open TransactionHistoryFragment. When no user info is present, it
 * calls runAfterLogin with a runnable that does nothing. updateBalance writes the balance into
 * balanceTv. The static Launcher is how ContributeFragment and TopupDialogFragment open this
 * screen.
 */
package galvinex.com.wallet.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvinex.com.common.R;
import galvinex.com.common.base.TerminalLauncher;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LoginConstants;
import unnamed.WalletStore;

public final class WalletFragment extends BaseTopupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_wallet, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, not only the first, so the entry is removed each time the
        // screen is shown.
        WalletStore.Companion.remove(this.getContext(), "topUp");
        ((LinearLayout) this.findCachedViewById(R.id.btn_transaction_history)).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Opens the history screen with flag 0 and no arguments.
                TerminalLauncher.Companion.launchFragmentWithTheme(WalletFragment.this.getContext(), TransactionHistoryFragment.class, 0, (Bundle) null);
            }
        }));
        if (this.getUserInfo() == null) {
            // Passes the code from LoginConstants.LAUNCHER.getCode9() together with
            // NoOpRunnable.INSTANCE, whose run does nothing.
            this.runAfterLogin(LoginConstants.LAUNCHER.getCode9(), (Runnable) NoOpRunnable.INSTANCE);
        }

    }

    @Override
    public void updateBalance(int balance) {
        // checkExpressionValueIsNotNull throws if balanceTv is not found, for example when called
        // before the view exists.
        TextView balanceTv = (TextView) this.findCachedViewById(R.id.balanceTv);
        Intrinsics.checkExpressionValueIsNotNull(balanceTv, "balanceTv");
        balanceTv.setText(String.valueOf(balance));
    }

    /**
     * Shared launcher instance; the private constructor keeps it the only one.
     */
    public static final Launcher Companion = new Launcher();

    private HashMap _$_findViewCache;

    @Override
    public View findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * The lookup cache is dropped after teardown, so the next view starts with fresh lookups.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Launcher {

        public final void launch(Context context) {
            // Throws if context is null, then opens this screen with flag 0 and no arguments.
            Intrinsics.checkParameterIsNotNull(context, "context");
            TerminalLauncher.Companion.launchFragmentWithTheme(context, WalletFragment.class, 0, (Bundle)null);
        }

        private Launcher() {
        }

    }
}
