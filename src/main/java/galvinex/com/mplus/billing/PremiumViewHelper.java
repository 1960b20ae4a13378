/*
 * Drives a subscription offer screen with two plan rows, monthly and yearly, inside a layout the
 * caller supplies. The constructor wires up three click listeners. The row listeners record the
 * chosen plan and swap the selected and unselected styling. The purchase button logs analytics and
 * launches a subscription purchase for the SKU that matches that choice. The caller then invokes
 * connectBilling to connect, fill each row with its queried price and hear of a successful
 * purchase, and release to disconnect. layoutStyle picks between two visual treatments for the
 * rows and is appended to analytics values.
 */
package galvinex.com.mplus.billing;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinex.solat.Analytics;

import galvinex.com.mplus.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.DisplayUtil;
import unnamed.Logger;
import unnamed.PremiumEvent;
import unnamed.PurchaseRecord;
import unnamed.PurchaseRequest;
import unnamed.QueryListener;

public final class PremiumViewHelper {
    private final Activity activity;
    private final ViewGroup rootView;
    private final String tag;
    /**
     * A value of 1 selects the background-and-padding row style; any other value switches only the
     * tick image.
     */
    private final int layoutStyle;
    /**
     * Fixed tag used for every Logger call made by this helper and its billing callbacks.
     */
    private final String logTag;
    private final BillingClient billing;
    
    /**
     * Chosen plan, written only by the row click listeners: 0 buys the monthly SKU and any other
     * value buys the yearly one.
     */
    private int selection;
    
    public PremiumViewHelper(Activity context, ViewGroup view, String tag, int layoutStyle) {
        super();
        this.activity = context;
        this.rootView = view;
        this.tag = tag;
        this.layoutStyle = layoutStyle;
        this.logTag = "GoPremiumViewHelper";
        this.billing = new BillingClient();
        
        // Both rows are cast and used without null checks, so rootView must contain both ids, each
        // with title, content and tick children.
        final ViewGroup monthly = (ViewGroup)rootView.findViewById(R.id.premium_selection_monthly);
        final ViewGroup yearly = (ViewGroup)rootView.findViewById(R.id.premium_selection_yearly);
        ((TextView)yearly.findViewById(R.id.premium_selection_title))
                .setText(R.string.title_try_premium_free_yearly);
        
        // Each listener stores the selection before restyling, so the purchase button reads the
        // row the user last tapped.
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                setSelection(0);
                selectPlan(monthly);
                deselectPlan(yearly);
            }
        });
        
        yearly.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                setSelection(1);
                selectPlan(yearly);
                deselectPlan(monthly);
            }
        });
        
        // Reports one display event per helper; for example, layoutStyle 2 gives the value
        // "display-2".
        Analytics.reportWithValue(activity, tag, "display-" + this.layoutStyle);
        rootView.findViewById(R.id.premium_go_premium).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                Context ctx = (Context)activity;
                String eventTag = tag;
                String label;
                StringBuilder builder;
                // Both branches start an empty builder and differ only in the label, so selection
                // 1 with layoutStyle 2 reports "yearly2".
                if(selection == 0) {
                    builder = (new StringBuilder());
                    label = "monthly";
                } else {
                    builder = (new StringBuilder());
                    label = "yearly";
                }
                
                Analytics.reportWithValue(ctx, eventTag, builder.append(label).append(layoutStyle).toString());
                Analytics.report((Context)activity, "DoSubscribe");
                // Purchases under the "subs" product type, with the SKU picked from the current
                // selection value.
                billing.launchPurchase("subs", selection == 0 ? "mg_premium_sub_monthly" : "mg_premium_sub_yearly");
            }
        });
        
        // The yearly row is drawn as selected at start. The null check on its promotion tag lets
        // layouts omit that view.
        selectPlan(yearly);
        deselectPlan(monthly);
        View promotionTag = yearly.findViewById(R.id.premium_selection_promotion_tag);
        if(promotionTag != null) {
            promotionTag.setVisibility(View.VISIBLE);
        }
        
        TextView monthlyTitle = (TextView)monthly.findViewById(R.id.premium_selection_title);
        // Titles are replaced with spans so that the duration digits stand out in both rows.
        monthlyTitle.setText((CharSequence)this.highlightDuration(R.string.title_try_premium_free_monthly));
        TextView yearlyTitle = (TextView)yearly.findViewById(R.id.premium_selection_title);
        yearlyTitle.setText((CharSequence)this.highlightDuration(R.string.title_try_premium_free_yearly));
    }
    
    public final Activity getActivity() {
        return activity;
    }
    
    public final ViewGroup getRootView() {
        return rootView;
    }
    
    public final String getTag() {
        return tag;
    }
    
    public final int getLayoutStyle() {
        return layoutStyle;
    }
    
    public final String getLogTag() {
        return logTag;
    }
    
    public final void setSelection(int selection) {
        this.selection = selection;
    }
    
    public final int getSelection() {
        return selection;
    }
    
    public final BillingManager getBilling() {
        return billing;
    }
    
    // Enlarges, blackens and bolds the first "14" (or else "30") in the string.
    public final SpannableString highlightDuration(int resId) {
        String string = this.activity.getString(resId);
        SpannableString spannable = new SpannableString((CharSequence)string);
        // Example: for "Try 14 days free", "14" is at index 4, so all three spans cover characters
        // 4 to 6. Only the first match is styled, and a string with neither "14" nor "30" is
        // returned unstyled.
        int start = string.indexOf("14");
        if(start < 0) {
            start = string.indexOf("30");
        }
        
        if(start < 0) {
            return spannable;
        } else {
            spannable.setSpan(new RelativeSizeSpan(1.5F), start, start + 2, 0);
            spannable.setSpan(new ForegroundColorSpan(-16777216), start, start + 2, 0);
            spannable.setSpan(new StyleSpan(1), start, start + 2, 0);
            return spannable;
        }
    }
    
    /**
     * Connects billing for this screen. ready runs only after a non-null SKU query has filled the
     * price rows, and callback fires only for a successful purchase. Either argument may be null.
     */
    public final void connectBilling(final Runnable ready, final PremiumCallback callback) {
        Logger.log(this.logTag, "show");
        this.billing.purchaseWithCallbacks(this.activity, new PurchaseRequest() {
            @Override public void onReady() {
                Logger.log(logTag, "ready");
                // The SKU query is issued from onReady, so it starts only after the client reports
                // that it is ready.
                billing.querySkus("subs", PremiumSkus.skus, new QueryListener() {
                    @Override public final void onResult(List<PurchaseRecord> records) {
                        Logger.log(logTag, "querying");
                        // A null result skips both the row update and ready, so ready is never run
                        // in that case.
                        if(records != null) {
                            for (PurchaseRecord rec : records) {
                                String suffix = "";
                                String sku = rec.sku;
                                int groupId;
                                // Only the two known SKUs map to a row. Any other SKU gets groupId
                                // 0 and is skipped.
                                if("mg_premium_sub_monthly".equals(sku)) {
                                    suffix = "/" + activity.getString(R.string.month);
                                    groupId = R.id.premium_selection_monthly;
                                } else if("mg_premium_sub_yearly".equals(sku)) {
                                    suffix = "/" + activity.getString(R.string.year);
                                    groupId = R.id.premium_selection_yearly;
                                } else {
                                    groupId = 0;
                                }
                                
                                if(groupId != 0) {
                                    ViewGroup group = (ViewGroup)rootView.findViewById(groupId);
                                    // Both rows use the monthly content string as the template.
                                    // Its argument is the price plus a period suffix; for a yearly
                                    // record that is rec.price followed by "/" and the year
                                    // string.
                                    View content = group.findViewById(R.id.premium_selection_content);
                                    ((TextView)content).setText((CharSequence)activity.getString(R.string.content_try_premium_free_monthly, rec.price + suffix));
                                }
                            }
                            
                            Logger.log(logTag, "query finished");
                            if(ready != null) {
                                ready.run();
                            }
                        }
                    }
                });
            }
        }, (PremiumCallback)(new PremiumCallback() {
            @Override public void onResult(boolean success) {
                Logger.log(logTag, "premium callback");
                // Failures are dropped, so neither the caller's callback nor the event is posted.
                // On success the caller is told first, then EventBus subscribers receive a
                // PremiumEvent carrying true.
                if(success) {
                    if(callback != null) {
                        callback.onResult(success);
                    }
                    
                    EventBus.getDefault().post(new PremiumEvent(success));
                }
            }
        }));
    }
    
    /**
     * Disconnects the billing client. Call this once the screen is finished with connectBilling's
     * results.
     */
    public final void release() {
        this.billing.disconnect();
    }
    
    /**
     * For style 1, the row gets the unselected background with 9dp side and 6dp top and bottom
     * padding, and the tick is hidden with GONE (8) so it takes no space. Other styles only swap
     * in the untick image. Padding is set after the background because a new background drawable
     * can replace the view's padding.
     */
    private void deselectPlan(ViewGroup layout) {
        if(this.layoutStyle == 1) {
            layout.setBackgroundResource(R.drawable.bcg_selection_1_unselected);
            layout.setPadding((int)DisplayUtil.dpToPx((Context)this.activity, 9.0F),
                              (int)DisplayUtil.dpToPx((Context)this.activity, 6.0F),
                              (int)DisplayUtil.dpToPx((Context)this.activity, 9.0F),
                              (int)DisplayUtil.dpToPx((Context)this.activity, 6.0F));
            View tick = layout.findViewById(R.id.premium_selection_tick);
            tick.setVisibility(8);
        } else {
            ((ImageView)layout.findViewById(R.id.premium_selection_tick)).setImageResource(R.drawable.cb_theme_untick);
        }
    }
    
    /**
     * Mirrors deselectPlan. For style 1 the row gets the selected background, its top padding
     * drops to 0 and the tick is shown (VISIBLE is 0); other styles swap in the selected tick
     * image.
     */
    private void selectPlan(ViewGroup layout) {
        if(this.layoutStyle == 1) {
            layout.setBackgroundResource(R.drawable.bcg_selection_1_selected);
            layout.setPadding((int)DisplayUtil.dpToPx((Context)this.activity, 9.0F),
                              0,
                              (int)DisplayUtil.dpToPx((Context)this.activity, 9.0F),
                              (int)DisplayUtil.dpToPx((Context)this.activity, 6.0F));
            View tick = layout.findViewById(R.id.premium_selection_tick);
            tick.setVisibility(0);
        } else {
            ((ImageView)layout.findViewById(R.id.premium_selection_tick)).setImageResource(
                    R.drawable.ic_premium_selected);
        }
    }
}
