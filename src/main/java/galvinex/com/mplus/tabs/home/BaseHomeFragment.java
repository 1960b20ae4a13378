/*
 * Base for home fragments: when the view is created it builds fresh SolatConfigs and PremiumPrefs
 * for subclasses, records a selected tab index, and keeps its own view-id cache in place of the
 * one in BaseTabFragment. The Companion gives static-style access to the second tab constant.
 */
package galvinex.com.mplus.tabs.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import common.network.SolatConfigs;

import galvinex.com.mplus.tabs.BaseTabFragment;

import java.util.HashMap;

import unnamed.DefaultConstructorMarker;
import unnamed.Logger;
import unnamed.PremiumPrefs;

public class BaseHomeFragment extends BaseTabFragment {
    public static final Companion Companion = new Companion(null);
    private static final int DEFAULT_TAB = 1;
    private static final int SECOND_TAB = 2;
    private static final int THIRD_TAB = 3;
    /**
     * Separate from the superclass map; findCachedView and clearViewCache here use only this one.
     */
    private HashMap viewCache28;

    private int selectedTab;

    public SolatConfigs configs;
    public PremiumPrefs billingConfigs;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public int getSecondTab() {
            return BaseHomeFragment.getSecondTab();
        }

    }

    public static final int getSecondTab(){
        return SECOND_TAB;
    }

    /**
     * Null until onViewCreated has run, and replaced by a new instance each time the view is
     * recreated.
     */
    public final PremiumPrefs getBillingConfigs() {
        PremiumPrefs premiumPrefs = billingConfigs;
        return premiumPrefs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        configs = new SolatConfigs(context);
        Context context2 = getContext();
        billingConfigs = new PremiumPrefs(context2);
    }

    @Override
    public void log(String string) {
        Logger.log("BaseHomeFragment", string);
    }

    /**
     * Logs the index and stores it with no range check, so any int is kept.
     */
    public final void selectTab(int index) {
        log("go " + index);
        selectedTab = index;
    }
    /**
     * Runs the task on the calling thread before returning.
     */
    public final void runTask(Runnable r) {
        r.run();
    }

    @Override
    public View findCachedView(int viewId) {
        if (this.viewCache28 == null) {
            this.viewCache28 = new HashMap();
        }
        View view = (View) this.viewCache28.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view2 = view2.findViewById(viewId);
        this.viewCache28.put(Integer.valueOf(viewId), view2);
        return view2;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache28 != null) {
            this.viewCache28.clear();
        }
    }

    /**
     * super.onDestroyView also calls clearViewCache, which is overridden here, so viewCache28 is
     * emptied twice.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
