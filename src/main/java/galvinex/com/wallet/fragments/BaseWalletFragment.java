/*
 * Base class for the wallet screens. At construction it reads the credit balance from a new
 * WalletApi, and when the view is created it hands that value to the subclass's updateBalance. It
 * also caches view lookups by id until the view is destroyed.
 */
package galvinex.com.wallet.fragments;

import android.os.Bundle;
import android.view.View;

import com.galvinex.solat.common.fragment.BaseFragment;

import java.util.HashMap;

import unnamed.WalletApi;

public abstract class BaseWalletFragment extends BaseFragment {

    private final WalletApi api;

    private int balance;

    /**
     * The balance is fetched once, when the fragment object is built. setBalance only stores a new
     * value and does not call updateBalance, so the screen changes only on the next onViewCreated.
     */
    public BaseWalletFragment() {
        api = new WalletApi();
        balance = api.getCreditBalance();
    }

    public abstract void updateBalance(int balance);

    public final void setBalance(int balance) {
        this.balance = balance;
    }

    public final int getBalance() {
        return balance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so the view exists and findCachedViewById in
        // updateBalance can find the balance widget.
        updateBalance(balance);
    }

    private HashMap viewCache;

    // Looks a view up once and keeps it until the view is destroyed.
    public View findCachedViewById(int id) {
        if(viewCache == null)
            viewCache = new HashMap();

        // The id is autoboxed as the map key. A null result is stored but never served, so the
        // next call looks the id up again.
        View result = (View)viewCache.get(id);
        if(result == null) {
            View parentView = getView();
            if(parentView == null)
                return null;

            result = parentView.findViewById(id);
            viewCache.put(id, result);
        }
        return result;
    }

    public void clearViewCache() {
        if(viewCache != null)
            viewCache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
