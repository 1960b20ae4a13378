/*
 * Paged list of wallet transactions. onViewCreated adds a divider and a click listener that does
 * nothing, then calls reload. loadData asks WalletApi.fetchHistory for a page from a cursor and
 * hands any returned list to onDataLoaded. A response with no data, or an error, leads to
 * showEmpty instead. The adapter shows each Transaction as a description, its amount and its
 * creation time.
 */
package galvinex.com.wallet.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import common.JsonUtils;

import galvinex.com.common.R;
import galvinex.com.common.fragment.BaseListFragment;
import galvinex.com.wallet.entity.Transaction;
import galvinex.com.wallet.entity.TransactionResponse;
import galvinex.com.wallet.entity.TransactionResponseData;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AuthorError;
import unnamed.BaseMultiItemAdapter;
import unnamed.BaseViewHolder;
import unnamed.DividerDecoration;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RemoteCallbacks;
import unnamed.WalletApi;

public final class TransactionHistoryFragment extends BaseListFragment<Transaction, Long> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The divider height comes from the dimension resource R.dimen.divider.
        getRecyclerView().addItemDecoration((RecyclerView.ItemDecoration) (new DividerDecoration.Builder(getContext()).setHeightRes(R.dimen.divider).build()));
        getRecyclerView().addOnItemTouchListener((RecyclerView.OnItemTouchListener) new ItemClickListener());
        // reload is called only after the decoration and listener are attached.
        reload();
    }

    @Override
    public void loadData(final Long cursor, final boolean refresh) {
        (new WalletApi()).fetchHistory(refresh ? 0L : (cursor != null ? (long) cursor : 0L), (RemoteCallbacks.ResponseListener) (new RemoteCallbacks.ResponseListener<TransactionResponse>() {
            @Override
            public final void onResponse(TransactionResponse it) {
                TransactionResponseData data;
                List<Transaction> list;
                // A null response or null data is treated the same as a missing list. An empty but
                // non-null list still goes to onDataLoaded.
                if (it != null && (data = it.getData()) != null) {
                    list = data.getList();
                } else {
                    list = null;
                }

                if (list != null) {
                    // Default-argument form: the third argument keeps its default value
                    BaseListFragment.onDataLoaded(TransactionHistoryFragment.this, refresh, it.getData().getList(), false, 4, null);
                } else {
                    TransactionHistoryFragment.this.showEmpty(refresh);
                }

            }
        }), (RemoteCallbacks.ErrorCallback) (new RemoteCallbacks.ErrorCallback() {
            @Override
            public final void onError(AuthorError it) {
                // Errors take the same path as a response with no list, showing the empty state
                // for this refresh mode.
                TransactionHistoryFragment.this.showEmpty(refresh);
            }
        }));
    }

    @Override
    public BaseMultiItemAdapter<Transaction, BaseViewHolder> createAdapter() {
        return (BaseMultiItemAdapter) (new BaseMultiItemAdapter<Transaction, BaseViewHolder>() {
            // One formatter per adapter instance, reused for every row.
            private final SimpleDateFormat dateFormat;

            {
                // Times are shown as year-month-day hours:minutes:seconds, using the device's
                // default locale.
                this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Type 1 is the only item type registered here; it maps to the transaction row
                // layout.
                this.addItemType(1, R.layout.layout_item_transaction);
            }

            @Override
            protected void convert(BaseViewHolder helper, Transaction item) {
                Intrinsics.checkParameterIsNotNull(helper, "helper");
                Intrinsics.checkParameterIsNotNull(item, "item");
                // The setText calls chain on the holder. The amount is printed as is, and the
                // creation time goes through dateFormat.
                helper.setText(R.id.transaction_type_tv, describeTransaction(item))
                        .setText(R.id.transaction_value_tv, String.valueOf(item.getAmount()))
                        .setText(R.id.transaction_time_tv, dateFormat.format(item.getCreateTime()));
            }

            // The transaction type is compared with the WalletApi.CONSTANTS values in order, and
            // the first match wins. Purchase and subscription both use the contribution label,
            // followed by authorName or postTitle respectively. Pay-per-view adds postTitle to its
            // own label, and an unmatched type gets the unknown label. For example, a purchase
            // renders as the contribution label, then " - ", then the authorName found in the
            // transaction data.
            private final String describeTransaction(Transaction transaction) {
                String type;
                if (transaction.getType() == WalletApi.CONSTANTS.getTopUpType()) {
                    type = TransactionHistoryFragment.this.getContext().getString(R.string.top_up);
                    Intrinsics.checkExpressionValueIsNotNull(type, "context.getString(R.string.top_up)");
                } else if (transaction.getType() == WalletApi.CONSTANTS.getPurchaseType()) {
                    // getData() is turned into a string and read as JSON text for the named field.
                    type = TransactionHistoryFragment.this.getContext().getString(R.string.contribution) + " - " + JsonUtils.companion.getString(transaction.getData().toString(), "authorName");
                } else if (transaction.getType() == WalletApi.CONSTANTS.getSubscriptionType()) {
                    type = TransactionHistoryFragment.this.getContext().getString(R.string.contribution) + " - " + JsonUtils.companion.getString(transaction.getData().toString(), "postTitle");
                } else if (transaction.getType() == WalletApi.CONSTANTS.getPayPerViewType()) {
                    type = TransactionHistoryFragment.this.getContext().getString(R.string.pay_per_view) + " - " + JsonUtils.companion.getString(transaction.getData().toString(), "postTitle");
                } else {
                    type = TransactionHistoryFragment.this.getContext().getString(R.string.unknown);
                    Intrinsics.checkExpressionValueIsNotNull(type, "context.getString(R.string.unknown)");
                }
                return type;
            }
        });
    }

    private HashMap _$_findViewCache;

    /**
     * Per-id lookup cache for this fragment; a null result is stored but looked up again on the
     * next call.
     */
    @Override
    public View findViewById(int id) {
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
    public void clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    /**
     * The cache is cleared after teardown, so a recreated view does not get widgets from the old
     * one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }
}
