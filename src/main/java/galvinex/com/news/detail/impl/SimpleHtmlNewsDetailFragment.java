/*
 * Shows a news article as generated HTML in a WebView inside a nested scroll view, with an
 * optional ad fragment and a video overlay. onCreateView binds the views and reads two stylesheets
 * from assets. showDetail later stores the detail, may insert an ad, and calls loadContent, which
 * wraps the article body, after replaceTimeValue rewrites it, in a page carrying both stylesheets
 * and a small script. Because loadContent reads the CSS fields, the stylesheets must be read
 * before a detail arrives. The empty view and hideFollowProgress switch between a retry screen and
 * the WebView, and the back key closes the video overlay first.
 */
package galvinex.com.news.detail.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import galvinex.com.abs.BaseAdFragment;
import galvinex.com.common.base.BaseTerminalActivity;
import galvinex.com.common.base.BottomFragment;
import galvinex.com.news.R;
import galvinex.com.news.ads.AdConfig;
import galvinex.com.news.ads.NewsAdFragment;
import galvinex.com.news.components.TimeAgoFormatter;
import galvinex.com.news.detail.BaseNewsDetailFragment;
import galvinex.com.news.entity.NewsDetailInfo;
import galvinex.com.news.entity.v2.NewsItem;
import galvinex.com.news.view.DetectableNestedScrollView;
import galvinex.com.news.view.ViewListeners;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;

import unnamed.CssLoader;
import unnamed.PremiumPrefs;
import unnamed.SettingsStore;
import unnamed.ShareDialog;

public class SimpleHtmlNewsDetailFragment
    extends BaseNewsDetailFragment
    implements BottomFragment {
    /**
     * Last detail passed to showDetail; hasNetwork builds the share text from it and returns null
     * until it is set.
     */
    protected NewsDetailInfo newsDetail2;
    private ViewListeners scrollView;
    private String mobileCss = "";

    private boolean adLoaded = false;

    private String themeCss = "";
    /**
     * Set by a cast in onAttach, so the hosting activity must be a BaseTerminalActivity or
     * attaching throws ClassCastException; closeVideo uses it to expand the app bar again.
     */
    private BaseTerminalActivity terminalActivity;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        terminalActivity = (BaseTerminalActivity) activity;
    }

    /**
     * Every menu item opens the share dialog, attached to the activity's content view, and the
     * selection is always reported as handled.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        new ShareDialog(getActivity(), hasNetwork(), "news_detail", newsId + "")
            .show((ViewGroup) getActivity()
                .findViewById(android.R.id.content), getView());
        return true;
    }

    @Override public int getMenuResId() {
        return R.menu.shareable_news_menu;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_html, container, false);

        bindViews(view);
        // A failed stylesheet read is only printed, so the page still renders with whatever the
        // CSS fields held when the read failed.
        try {
            loadCss();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void loadCss() throws IOException {
        // The night stylesheet is chosen when SettingsStore.isAdEnabled() returns true, otherwise
        // the normal one. The theme CSS is read before mobile.css, so if mobile.css fails,
        // themeCss already holds the new value.
        String cssName = SettingsStore.getInstance().isAdEnabled() ? "css/DetailsNight.css"
            : "css/DetailsNormal.css";
        themeCss = CssLoader.load(getContext(), cssName);
        mobileCss = CssLoader.load(getContext(), "css/mobile.css");
    }

    private void bindViews(View root) {
        scrollView = (ViewListeners) root.findViewById(R.id.lv_news_detail_view);
        shareLayout = root.findViewById(R.id.share_lyt);
        progressView = root.findViewById(R.id.news_detail_progressBar);
        videoLayout = root.findViewById(R.id.news_detail_video_lyt);
        webView = (WebView) root.findViewById(R.id.webView);
        emptyView = root.findViewById(R.id.nothingView);
        // Tapping the empty view is the retry path: it reverses hideFollowProgress and asks the
        // base class to load again through performFollow.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                performFollow();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        root.findViewById(R.id.news_detail_video_close_btn)
            .setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    closeVideo();
                }
            });
    }

    private WebView webView;
    private View progressView;
    private View shareLayout;
    private View videoLayout;
    private Fragment videoFragment;
    private View emptyView;

    /**
     * Null content becomes an empty body. Only the first span whose id is time_value is replaced,
     * whole tag included, by the relative publish time of newsItem. Then every id="desc_wrapper"
     * gets an inline 20px font size. Example: <span class="t" id="time_value">x</span> becomes
     * just the formatted time text, and <div id="desc_wrapper"> becomes <div id="desc_wrapper"
     * style="font-size: 20px;">.
     */
    private String replaceTimeValue(String richContent) {
        log("richContent: " + ((richContent)));

        if (richContent == null) return "";

        StringBuffer sbr = new StringBuffer();
        final String time = TimeAgoFormatter.formatTimeAgo(getActivity(), newsItem.publishedAt);
        Pattern pa = Pattern.compile("<span[^>]+id=\"time_value\"[^>]*>[^<]*</span>");
        Matcher ma = pa.matcher(richContent);
        if (ma.find()) {
            ma.appendReplacement(sbr, time);
        }
        // appendTail copies the rest of the content, or all of it when no span matched.
        ma.appendTail(sbr);
        // 修改文字大小
        final int fontSize = 20;
        return sbr.toString()
            .replace("id=\"desc_wrapper\"", String.format("%s style=\"font-size: %dpx;\"",
                "id=\"desc_wrapper\"", fontSize));
    }

    @Override public void applyNightBackground(boolean isNight) {
        super.applyNightBackground(isNight);
        final int color =
            isNight ? ContextCompat.getColor(getContext(), R.color.theme_night) : ContextCompat
                .getColor(getContext(), R.color.theme_day);
        webView.setBackgroundColor(color);
    }

    private void closeVideo() {
        videoLayout.setVisibility(View.GONE);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(videoFragment).commit();
        terminalActivity.expandAppBar();
    }

    @Override protected void bindItem(NewsItem item) {

    }

    /**
     * The detail is stored before the isDestroyed check, so sharing still has text. An ad fragment
     * replaces the stub only when PremiumPrefs is not locked and the stub view is still found. Any
     * error there is printed and the article is loaded regardless; both exits return false.
     */
    @Override protected boolean showDetail(NewsDetailInfo newsDetail, boolean loadRelated) {
        this.newsDetail2 = newsDetail;
        if (isDestroyed) return false;
        PremiumPrefs prefs = new PremiumPrefs(getContext());
        if (!prefs.isLocked()) try {
            if (getView().findViewById(R.id.news_detail_ads_section_stub) != null) {
                BaseAdFragment fragment = NewsAdFragment.Companion.createFragment();
                if (fragment != null) {
                    getFragmentManager().beginTransaction()
                        .replace(R.id.news_detail_ads_section_stub, fragment)
                        .commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadContent(newsDetail);
        return false;
    }

    @Override protected void hideFollowProgress() {
        emptyView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    private void loadContent(NewsDetailInfo detailInfo) {
        // Format arguments fill the four %s slots in order: mobile CSS, theme CSS, the script,
        // then the rewritten body. The article goes in as an argument, not as format text, so
        // percent signs in it are copied literally. The script hands a clicked video URL with the
        // element's top offset, or a clicked image URL, to an object named android.
        String desc = String.format("<html><head>" +

                "<meta name=\"viewport\" " + "content=\"initial-scale=1.0, maximum-scale=1.0, "
                + "user-scalable=no\" />" +
                "<meta charset=\"utf-8\">" + "<style type=\"text/css\"> %s %s " + "</style>" +
                "<script> %s </script>" + "</head>" +
                "<body onload=\"onLoaded()\">%s<div id=\"liTag\"></div></body></html>",
                mobileCss, themeCss,
                "function video_loader(url, e) {\n"
                    + "    var y = e.offsetTop;\n"
                    + "    android.videoClick(url, y);\n"
                    + "}\n"
                    + "function img_loader(url, e){\n"
                    + "    android.imageClick(url);\n"
                    + "}\n",
                replaceTimeValue(detailInfo.content));

        try {
            // The asset base URL makes relative paths in the page resolve against the app's assets
            // folder.
            webView.loadDataWithBaseURL("file:///android_asset/", desc, "text/html", "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public boolean onBackPressedSupport() {
        // Back closes the video overlay whenever it is not GONE, which includes INVISIBLE, and is
        // consumed; otherwise the base class decides.
        if (videoLayout.getVisibility() != View.GONE) {
            closeVideo();
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override public void showProgressDialog() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override public void dismissProgressDialog() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Returns the share text, the title followed directly by the share URL, or null before any
     * detail was shown.
     */
    public String hasNetwork() {
        if (newsDetail2 == null) return null;
        return newsDetail2.getTitle() + newsDetail2.shareUrl;
    }

    /**
     * Event bus handler: it records that an ad loaded and, only when a video fragment exists,
     * scrolls the detail view to y=130 after 300 ms.
     */
    @Subscribe public void onAdLoaded(AdConfig config) {
        adLoaded = true;
        if (videoFragment == null) return;
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                ((DetectableNestedScrollView) scrollView).smoothScrollTo(0, 130);
            }
        }, 300L);
    }
}
