/*
 * Item-click listener for the transaction history list; it takes no action.
 */
package galvinex.com.wallet.fragments;

import android.view.View;

import unnamed.BaseItemAdapter;
import unnamed.BaseItemClickListener;

public final class ItemClickListener extends BaseItemClickListener {

    // Transaction rows do nothing when clicked.
    @Override
    public void onItemClick(BaseItemAdapter<?, ?> adapter, View view, int position) {
    }

    /**
     * Package-private, so only classes in this package can create one.
     */
    ItemClickListener() {
    }
}
