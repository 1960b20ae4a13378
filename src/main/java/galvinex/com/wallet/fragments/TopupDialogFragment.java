/*
 * Insufficient-balance dialog screen. It fills the header slots with a fixed icon and message,
 * shows the current balance, and its balance button opens WalletFragment. When a purchase finishes
 * it pops itself with popForSwipeBack. Pressing back closes the whole hosting activity instead.
 */
package galvinex.com.wallet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import galvinex.com.common.R;
import kotlin.jvm.internal.Intrinsics;

public final class TopupDialogFragment extends BaseTopupFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null instead of a view when no inflater is supplied.
        return inflater != null ? inflater.inflate(R.layout.fragment_top_up_dialog, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header views are filled after super.onViewCreated, so the view exists and the cached
        // lookups can find them.
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) this.findCachedViewById(R.id.top_up_icon)).setImageResource(R.drawable.ic_insufficient_gold);
        ((TextView) this.findCachedViewById(R.id.top_up_name)).setText(R.string.insufficient_gold);
        ((LinearLayout) this.findCachedViewById(R.id.btn_balance)).setOnClickListener((OnClickListener) (new OnClickListener() {
            @Override
            public final void onClick(View it) {
                WalletFragment.Companion.launch(TopupDialogFragment.this.getContext());
            }
        }));
    }

    @Override
    public void updateBalance(int balance) {
        // checkExpressionValueIsNotNull throws if balanceTv is not found, for example when called
        // before the view exists.
        TextView balanceTv = (TextView) this.findCachedViewById(R.id.balanceTv);
        Intrinsics.checkExpressionValueIsNotNull(balanceTv, "balanceTv");
        balanceTv.setText(String.valueOf(balance));
    }

    @Override
    public void onPurchaseFinished() {
        // popForSwipeBack is called on this fragment when the purchase completes.
        this.popForSwipeBack();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Finishes the hosting activity, then returns true to report the back press as handled.
        this.getActivity().finish();
        return true;
    }

    private HashMap _$_findViewCache;

    @Override
    public View findCachedViewById(int id) {
        if(_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View)_$_findViewCache.get(id);
        if(view == null) {
            View root = this.getView();
            if(root == null) {
                return null;
            }

            view = root.findViewById(id);
            _$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearViewCache() {
         if(this._$_findViewCache != null) {
            this._$_findViewCache.clear();
         }

     }

    /**
     * Clearing the cache after teardown keeps a recreated view from getting widgets of the
     * destroyed one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
