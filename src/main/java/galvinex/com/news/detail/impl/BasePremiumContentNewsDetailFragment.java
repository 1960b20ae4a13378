/*
 * Shows a pay-per-view panel over premium news content and reacts to payment, premium and balance
 * changes. showPayPerView stores the fee on newsItem, records display markers in WalletStore and
 * fills the panel with the price, the credit balance and a description. It also wires buttons for
 * paying, opening the wallet, buying premium and, for videos, closing the panel. Paying records a
 * click marker and opens PayFragment, asking for login first when there is no user. Event handlers
 * refresh the balance label or hide the panel after a top-up or a premium purchase, and all views
 * are reached through findViewCached, whose cache is emptied in onDestroyView.
 */
package galvinex.com.news.detail.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galvinex.com.mplus.billing.PremiumCallback;
import galvinex.com.news.R;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.v2.Fees;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.wallet.fragments.PayFragment;
import galvinex.com.wallet.fragments.WalletFragment;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

import kotlin.jvm.internal.Intrinsics;
import unnamed.IntValueHolder;
import unnamed.LoginConstants;
import unnamed.PremiumDialogLauncher;
import unnamed.PremiumEvent;
import unnamed.TypedValue;
import unnamed.WalletApi;
import unnamed.WalletStore;

public abstract class BasePremiumContentNewsDetailFragment extends BaseNewsDetailFragment {

    @SuppressLint("SetTextI18n")
    public void showPayPerView(Fees fee) {
        Intrinsics.checkParameterIsNotNull(fee, "fees");
        // The pay button pays for newsItem, so it carries the price shown here.
        this.newsItem.fees = fee;

        // Each time the panel is shown, the displayPremiumContent entry is removed and the news id
        // is saved under display.
        WalletStore.Companion store = WalletStore.Companion;
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        store.remove(context, "displayPremiumContent");
        store = WalletStore.Companion;
        context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        String newsId = this.newsItem.id;
        Intrinsics.checkExpressionValueIsNotNull(newsId, "newsItem.id");
        store.save(context, "display", newsId);
        // Each step fetches the panel again through findViewCached, which serves it from the
        // cache, and quietly skips its work when the panel or a child view is missing.
        RelativeLayout payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        if (payLayout != null) {

            payLayout.setVisibility(View.VISIBLE);
        }

        payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        TextView tvPrice;
        if (payLayout != null) {
            tvPrice = (TextView) payLayout.findViewById(R.id.pay_price_tv);
        } else {
            tvPrice = null;
        }

        if (tvPrice != null) {
            tvPrice.setText((CharSequence) String.valueOf(fee.getPrice()));
        }

        payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        TextView tv;
        if (payLayout != null) {
            tv = (TextView) payLayout.findViewById(R.id.label_credit_balance);
        } else {
            tv = null;
        }

        if (tv != null) {
            // The balance is read from a new WalletApi at this moment; onBalanceChangeEvent
            // rewrites the same text later.
            tv.setText((CharSequence) (this.getString(R.string.credit_balance) + ": " + String.valueOf((new WalletApi()).getCreditBalance())));
        }

        if (tv != null) {
            tv.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    WalletFragment.Launcher launcher = WalletFragment.Companion;
                    Context context = BasePremiumContentNewsDetailFragment.this.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    launcher.launch(context);
                }
            }));
        }

        payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        if (payLayout != null) {
            tvPrice = (TextView) payLayout.findViewById(R.id.pay_description_tv);
        } else {
            tvPrice = null;
        }

        if (tvPrice != null) {
            NewsItem item = this.newsItem;
            Intrinsics.checkExpressionValueIsNotNull(item, "newsItem");
            // Videos describe the free part as the fee limit followed by the seconds string, plus
            // the watching label; other content uses the half and reading strings. Both use the
            // same price. For example, a limit of 30 gives "30" followed by the seconds string.
            if (item.isVideo()) {
                tvPrice.setText((CharSequence) this.getString(
                    R.string.pay_per_view_content,
                    String.valueOf(fee.getLimit()) + this.getString(R.string.seconds),
                    fee.getPrice(), this.getString(R.string.watching)));
            } else {
                tvPrice.setText((CharSequence) this.getString(
                    R.string.pay_per_view_content, this.getString(R.string.half), fee.getPrice(), this.getString(R.string.reading)));
            }
        }

        payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        View btnPay;
        if (payLayout != null) {
            btnPay = payLayout.findViewById(R.id.btn_pay);
        } else {
            btnPay = null;
        }

        if (btnPay != null) {
            btnPay.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Starts the payment flow in hasNetwork.
                    BasePremiumContentNewsDetailFragment.this.hasNetwork();
                }
            }));
        }

        payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        if (payLayout != null) {
            btnPay = payLayout.findViewById(R.id.btn_go_premium);
        } else {
            btnPay = null;
        }

        if (btnPay != null) {
            btnPay.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    WalletStore.Companion store = WalletStore.Companion;
                    Context context = BasePremiumContentNewsDetailFragment.this.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    // The goPremium entry is removed before the billing dialog opens; only a true
                    // result hides the panel, and a false one leaves it shown.
                    store.remove(context, "goPremium");
                    PremiumDialogLauncher.Companion dialogLauncher = PremiumDialogLauncher.Companion;
                    FragmentActivity activity = BasePremiumContentNewsDetailFragment.this.getActivity();
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                    dialogLauncher.showBillingDialog(activity, (PremiumCallback) (new PremiumCallback() {
                        @Override
                        public final void onResult(boolean it) {
                            if (it) {
                                BasePremiumContentNewsDetailFragment.this.hidePayLayout();
                            }

                        }
                    }));
                }
            }));
        }

        NewsItem item = this.newsItem;
        Intrinsics.checkExpressionValueIsNotNull(item, "newsItem");
        // Only videos wire the close button; closing hides the panel and then calls
        // onPayPerViewClosed.
        if (item.isVideo()) {
            LinearLayout closeBtn = (LinearLayout) this.findViewCached(R.id.btn_close_pay_per_view);
            if (closeBtn != null) {
                closeBtn.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        RelativeLayout layout = (RelativeLayout) BasePremiumContentNewsDetailFragment.this.findViewCached(R.id.layout_pay_per_view);
                        if (layout != null) {
                            layout.setVisibility(View.GONE);
                        }

                        BasePremiumContentNewsDetailFragment.this.onPayPerViewClosed();
                    }
                }));
            }
        }
    }

    /**
     * Hook run after the video pay panel is closed; it is empty here, so subclasses can override
     * it.
     */
    public void onPayPerViewClosed() {
    }

    /**
     * Saves the news id under clickPay, then opens PayFragment with newsItem as the item to pay
     * for. Without a user, it first calls requestLogin and opens PayFragment from the Runnable
     * passed to it.
     */
    private final void hasNetwork() {

        WalletStore.Companion store = WalletStore.Companion;
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        String newsId = this.newsItem.id;
        Intrinsics.checkExpressionValueIsNotNull(newsId, "newsItem.id");
        store.save(context, "clickPay", newsId);

        if (getUser() == null) {
            this.requestLogin((Runnable) (new Runnable() {
                @Override
                public final void run() {
                    PayFragment.Companion launcher = PayFragment.Companion;
                    Context context = BasePremiumContentNewsDetailFragment.this.getContext();
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    // The static accessor reaches newsItem from inside the anonymous Runnable.
                    NewsItem item = BasePremiumContentNewsDetailFragment.getNewsItem(BasePremiumContentNewsDetailFragment.this);
                    Intrinsics.checkExpressionValueIsNotNull(item, "newsItem");
                    launcher.launch(context, (WalletApi.Priceable) item);
                }
            }), LoginConstants.LAUNCHER.getCode10());
        } else {
            PayFragment.Companion launcher = PayFragment.Companion;
            Context payContext = this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(payContext, "context");
            NewsItem item = this.newsItem;
            Intrinsics.checkExpressionValueIsNotNull(item, "newsItem");
            launcher.launch(payContext, (WalletApi.Priceable) item);
        }
    }

    public static final NewsItem getNewsItem(BasePremiumContentNewsDetailFragment fragment) {
        return fragment.newsItem;
    }

    @Subscribe
    @SuppressLint("SetTextI18n")
    public final void onBalanceChangeEvent(IntValueHolder event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        TextView tv;
        RelativeLayout payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        if (payLayout != null) {
            tv = (TextView) payLayout.findViewById(R.id.label_credit_balance);
        } else {
            tv = null;
        }

        if (tv != null) {
            tv.setText((CharSequence) (this.getString(R.string.credit_balance) + ": " + String.valueOf((new WalletApi()).getCreditBalance())));
        }

    }

    public void hidePayLayout() {
        RelativeLayout payLayout = (RelativeLayout) this.findViewCached(R.id.layout_pay_per_view);
        if (payLayout != null) {
            payLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Static entry into the private payment flow of the given fragment.
     */
    public static final void triggerPay(BasePremiumContentNewsDetailFragment fragment) {
        fragment.hasNetwork();
    }

    @Subscribe
    public final void onContributeSucceed(TypedValue event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Only a top-up event hides the panel; other codes are ignored.
        if (event.getCode() == WalletApi.CONSTANTS.getTopUpType()) {
            this.hidePayLayout();
        }

    }

    @Subscribe
    public final void onPremiumEvent(PremiumEvent event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Hides the panel only when the event reports premium as true.
        if (event.getPremium()) {
            this.hidePayLayout();
        }

    }

    private HashMap viewCache40;

    // Looks views up by id once and caches them until the view is destroyed.
    @Override
    public View findViewCached(int id) {
        if (this.viewCache40 == null) {
            this.viewCache40 = new HashMap();
        }

        View cached = (View) this.viewCache40.get(id);
        View view;
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache40.put(id, view);
        } else {
            view = cached;
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        // Only the entries are cleared, so the same map is reused after the view is recreated.
        if (this.viewCache40 != null) {
            this.viewCache40.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after super drops views from the destroyed hierarchy, so a recreated view is
        // not served stale ones.
        this.clearViewCache();
    }
}
