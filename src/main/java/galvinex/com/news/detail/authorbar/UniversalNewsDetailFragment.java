/*
 * A news detail screen built on a collapsing app bar. It inflates news_detail_universal_v1, makes
 * the toolbar the activity's support action bar, and drives the inherited title bar from the app
 * bar's collapse offset. showDetail shows or hides the pay-per-view tag from the detail's price
 * flag before handing off to super. Scrolling to comments collapses the app bar and scrolling to
 * top expands it, each with animation, before the inherited scroll runs.
 */
package galvinex.com.news.detail.authorbar;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import galvinex.com.news.R;
import galvinex.com.mplus.tabs.home.AppBarStateListener;
import galvinex.com.news.entity.NewsDetailInfo;

public class UniversalNewsDetailFragment extends AuthorBarNewsDetailFragment {

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private View payPerViewTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_detail_universal_v1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tag is looked up before super.onViewCreated, because the base flow can call
        // showDetail during that call.
        payPerViewTag = view.findViewById(R.id.pay_per_view_tag);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.main_collapsing);
        appBar = (AppBarLayout) view.findViewById(R.id.main_appbar);

        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        // The toolbar width is 1.18 times the default display width in pixels returned by loadAds;
        // a 1080 px screen gives (int) 1274.4 = 1274 px.
        layoutParams.width = (int) (1.18f * loadAds());
        toolbar.setLayoutParams(layoutParams);

        toolbar.setTitle("");
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // showMoreMenu registers the app-bar offset listener that drives the title bar.
        showMoreMenu(view);
        setupPlaceholder(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean showDetail(NewsDetailInfo detail, boolean fromNetwork) {
        // A null detail leaves the tag as it was but is still passed to super.
        if (detail != null) {
            if (detail.shouldDisplayPrice()) {
                payPerViewTag.setVisibility(View.VISIBLE);
            } else {
                payPerViewTag.setVisibility(View.GONE);
            }
        }
        return super.showDetail(detail, fromNetwork);
    }

    public void setScrollFlags(int flags) {
        // setLayoutParams is called again so the new scroll flags take effect.
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.setScrollFlags(flags);
        collapsingToolbar.setLayoutParams(layoutParams);
    }

    private int loadAds() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private void showMoreMenu(View view) {
        AppBarLayout barLayout = (AppBarLayout) view.findViewById(R.id.main_appbar);
        barLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {

            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                super.onOffsetChanged(appBarLayout, verticalOffset);
                // The fraction collapsed runs from 0 when expanded to 1 when collapsed; an offset
                // of -150 on a 300 range gives 0.5.
                float distance = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                // While the bar moves, title-bar opacity follows the fraction; fully expanded
                // hides the title bar, and fully collapsed makes it opaque.
                if (currentState == AppBarState.COLLAPSING || currentState == AppBarState.EXPANDING) {
                    titleBar.setAlpha(distance);
                    titleBar.setVisibility(View.VISIBLE);
                } else if (currentState == AppBarState.EXPANDED) {
                    titleBar.setVisibility(View.GONE);
                } else if (currentState == AppBarState.COLLAPSED) {
                    titleBar.setAlpha(1);
                }
            }
        });
    }

    @Override
    public void scrollToComments(int position) {
        // The app bar collapses with animation before the inherited scroll to the comment at
        // position.
        appBar.setExpanded(false, true);
        super.scrollToComments(position);
    }

    @Override
    protected void scrollToTop() {
        appBar.setExpanded(true, true);
        super.scrollToTop();
    }

    private void setupPlaceholder(View view) {

    }
}
