/*
 * Shows a news item's share URL as a live page in a WebView. bindItem hands the item to
 * toggleLike, which either sends store and lazada.com links to an external app and closes the
 * activity, or loads the URL in the WebView set up by onCreateView. The progress bar is visible
 * from creation, and the WebViewClient hides it only after the last page of a redirect chain
 * finishes; showProgressDialog and dismissProgressDialog do nothing here. Back steps through
 * WebView history first, and any menu item reloads the page.
 */
package galvinex.com.news.detail.impl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import galvinex.com.common.base.MenuResourceProvider;
import galvinex.com.news.R;
import galvinex.com.news.detail.comments.BaseCommentNewsDetailFragment;
import galvinex.com.news.entity.v2.NewsItem;

public class WebNewsDetailFragment extends BaseCommentNewsDetailFragment
    implements MenuResourceProvider {

    private WebView webView;
    private View progressBar;

    @Override protected void bindItem(NewsItem item) {
        super.bindItem(item);
        toggleLike(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_news_detail, container, false);
        webView = (WebView) v.findViewById(R.id.webView);
        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        setupWebView();
        return v;
    }

    @Override public void dismissProgressDialog() {

    }

    @Override protected void showProgressDialog() {

    }

    @Override public void onDestroy() {
        super.onDestroy();
        //销毁Webview
        if (webView != null) {
            // pauseTimers acts on every WebView in the process, which is why setupWebView calls
            // resumeTimers for each new view.
            webView.pauseTimers();
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        //初始化网页参数
        WebSettings webSettings = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.resumeTimers();

        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setBuiltInZoomControls(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override public void onProgressChanged(WebView view, int newProgress) {
                log("progress: " + newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // Tracks redirects so the progress bar is only hidden once the final page has loaded.
            boolean loadFinish = true;
            boolean redirect = false;

            // Every navigation is loaded by this view itself and reported as handled, unless
            // handleExternalUrl has already sent it outside.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!loadFinish) {
                    redirect = true;
                }
                if (handleExternalUrl(url)) return true;
                log("shouldOverride");
                loadFinish = false;
                view.loadUrl(url);
                return true;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFinish = false;
                log("onPageStarted: ");
                progressBar.setVisibility(View.VISIBLE);
            }

            // Trace for page A redirecting to B: onPageStarted(A) clears loadFinish;
            // shouldOverrideUrlLoading(B) arrives before A finishes, sets redirect and loads B;
            // onPageFinished(A) sees redirect, keeps the bar and clears redirect;
            // onPageFinished(B) then sets loadFinish and hides the bar.
            @Override public void onPageFinished(WebView view, String url) {
                if (!redirect) {
                    loadFinish = true;
                }

                if (loadFinish && !redirect) {
                    log("onPageFinished: ");
                    progressBar.setVisibility(View.GONE);
                } else {
                    redirect = false;
                }
            }

        });
    }

    /**
     * A URL counts as external when its scheme is market in any letter case, or when it contains a
     * Play Store details path or lazada.com. It then opens in a new task through ACTION_VIEW and
     * the hosting activity finishes. Empty URLs return false.
     */
    private boolean handleExternalUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        if ("market".equals(Uri.parse(url).getScheme().toLowerCase()) || url.contains(
            "play.google.com/store/apps/details?id=") || url.contains("lazada.com")) {

            final Intent magazineIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            magazineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(magazineIntent);

            getActivity().finish();

            return true;
        }
        return false;
    }

    /**
     * Loads the item's share URL unless it is external, in which case the activity is already
     * finishing.
     */
    protected void toggleLike(NewsItem item) {
        final String url = item.shareUrl;
        if (handleExternalUrl(url)) return;
        webView.loadUrl(url);
        showProgressDialog();
    }

    @Override public boolean onBackPressedSupport() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Any menu item reloads the current page before the base class handles the selection.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        webView.reload();
        showProgressDialog();
        return super.onOptionsItemSelected(item);
    }

    @Override public int getMenuResId() {
        return R.menu.web_news_menu;
    }

    public void setImageCount(int imageCount) {

    }

    @Override protected void hideFollowProgress() {

    }

    /**
     * The page is a web view without a comment list, so the comment button scrolls nowhere.
     */
    @Override public void requestLogin(int position) {

    }
}
