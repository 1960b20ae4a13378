/*
 * Shows one news article in a WebView that the fragment builds at runtime, wraps the article HTML
 * with bundled CSS and small JavaScript helpers, and adds pay-per-view, ad and comment-scrolling
 * behaviour around it. onViewCreated first binds views and creates the WebView (showMoreMenu) and
 * loads the CSS, then hands over to the base class. The base class calls onDetailLoaded, which
 * picks full content, a paid preview or a hidden WebView, and every path ends in loadHtml.
 * Foreground time is summed across onResume/onPause and reported in onStop, and onDestroyView
 * tears the WebView down through releaseResources.
 */
package galvinex.com.news.detail.impl

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.NestedScrollView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import common.network.SolatConfigs
import galvinex.com.common.base.BottomFragment
import galvinex.com.news.R
import galvinex.com.news.ads.AdConfig
import galvinex.com.news.ads.NewsAdFragment
import galvinex.com.news.components.TimeAgoFormatter
import galvinex.com.news.detail.impl.media.BaseMediaNewsDetailFragment
import galvinex.com.news.detail.impl.media.ImageMediaFragment
import galvinex.com.news.detail.impl.media.VideoMediaFragment
import galvinex.com.news.detail.impl.media.YoutubeMediaFragment
import galvinex.com.news.entity.INewsItem
import galvinex.com.news.entity.NewsDetailInfo
import galvinex.com.news.entity.v2.Fees
import galvinex.com.news.entity.v2.NewsItem
import java.io.IOException
import java.util.regex.Pattern
import org.greenrobot.eventbus.Subscribe
import unnamed.AdTypes
import unnamed.AdFragmentFactory
import unnamed.CssLoader
import unnamed.DisplayUtil
import unnamed.NewsDetailLauncher
import unnamed.PostStatsReporter
import unnamed.PremiumPrefs
import unnamed.SettingsStore
import unnamed.ShareDialog

open class WebViewNewsDetailFragment : BaseMediaNewsDetailFragment(), BottomFragment {
    var detailView: View? = null
        private set
    private var titleView: TextView? = null
    private var payButton: TextView? = null
    private var authorLayout: View? = null
    private var commentsLayout: View? = null
    private var progressBar: View? = null
    private var nothingView: View? = null
    private var webView: WebView? = null
    private var themeCss = ""
    private var mobileCss = ""
    private var visibleTime: Long = 0
    private var resumeTime: Long = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showMoreMenu(view)

        // A failed CSS read is only logged, so a stylesheet that did not load keeps its earlier
        // value and pages render without it.
        try {
            loadCss()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // bindItem and setTitleIfEmpty dereference titleView with !!, so it is assigned before
        // super.onViewCreated hands control to the base class.
        titleView = view.findViewById<TextView>(R.id.news_detail_title)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // Adds each foreground stretch to a running total: resumed 10 s, paused, resumed 5 s,
        // paused gives 15000 ms.
        visibleTime += System.currentTimeMillis() - resumeTime
    }

    override fun onStop() {
        super.onStop()
        // visibleTime is never reset, so each stop reports the cumulative total so far, not just
        // the latest stretch.
        PostStatsReporter().logClick(newsItem, visibleTime)
    }

    override fun bindItem(newsItem: NewsItem?) {
        super.bindItem(newsItem)
        titleView!!.setTypeface(
            Typeface.createFromAsset(
                resources.assets,
                "fonts/Georgia.ttf"
            )
        )
        // Only fills the title when it is still blank, so a title already shown is not
        // overwritten.
        setTitleIfEmpty(newsItem!!)
    }

    @Throws(IOException::class)
    private fun loadCss() {
        val cssFile = if (SettingsStore.getInstance().isAdEnabled()) "css/DetailsNight.css" else "css/DetailsNormal.css"
        themeCss = CssLoader.load(context!!, cssFile)
        mobileCss = CssLoader.load(context!!, "css/mobile.css")
    }

    private fun showMoreMenu(view: View) {
        payButton = view.findViewById<TextView>(R.id.btn_pay_per_view)
        detailView = view.findViewById<View>(R.id.lv_news_detail_view)
        authorLayout = view.findViewById<View>(R.id.news_detail_author_layout)
        commentsLayout = view.findViewById<View>(R.id.news_detail_comments_layout)
        progressBar = view.findViewById<View>(R.id.news_detail_progressBar)
        nothingView = view.findViewById<View>(R.id.nothingView)

        // The placeholder acts as a retry: tapping it restores the WebView and calls performFollow
        // again.
        nothingView!!.setOnClickListener {
            nothingView!!.visibility = View.GONE
            webView?.visibility = View.VISIBLE
            performFollow()
        }

        // The WebView is built with the application context and added by hand to content_web,
        // which is why releaseResources must detach and destroy it itself.
        webView = WebView(activity!!.applicationContext)
        view.findViewById<LinearLayout>(R.id.content_web).addView(webView)
        val webSettings = webView!!.settings
        // JavaScript is needed because the page built in loadHtml defines script functions that
        // call an android object and runs onLoaded from body onload.
        webSettings.javaScriptEnabled = true
        showAdPlaceHolder()
    }

    private fun showAdPlaceHolder() {
        // The remote config defaults to true, so the ad placeholder is filled unless the key is
        // explicitly off.
        if (SolatConfigs(context!!).get(SolatConfigs.ConfigKeys.adsPostsDetailEnable, true) as Boolean) {
            val f = AdFragmentFactory.createAdFragment(AdTypes.getAdType())
            if (f != null) {
                childFragmentManager.beginTransaction().replace(R.id.news_detail_ad_place_holder, f).commitAllowingStateLoss()
            }
        }
    }

    private fun prepareContent(richContent: String?): String {
        log("richContent: $richContent")
        // A null body yields an empty string, so loadHtml still builds a valid page with only the
        // wrapper.
        if (richContent == null) return ""
        val sb = StringBuffer()
        val result = TimeAgoFormatter.formatTimeAgo(activity, newsItem.publishedAt)
        val pattern = Pattern.compile("<span[^>]+id=\"time_value\"[^>]*>[^<]*</span>")
        val matcher = pattern.matcher(richContent)
        if (matcher.find()) {
            // Only the first span with id time_value is replaced, and the whole element goes, not
            // just its text: a span holding a date becomes the formatter's relative-time text with
            // no span around it.
            matcher.appendReplacement(sb, result)
        }
        matcher.appendTail(sb)

        val str = sb.toString()
        val sub = "id=\"desc_wrapper\""
        // Every occurrence gets the inline style: id="desc_wrapper" becomes id="desc_wrapper"
        // style="font-size: 20px;".
        return str.replace(sub, String.format("%s style=\"font-size: %dpx;\"", sub, 20))
    }

    override fun applyTheme(night: Boolean) {
        super.applyTheme(night)
        val color = if (night) ContextCompat.getColor(context, R.color.theme_night) else ContextCompat.getColor(
            context, R.color.theme_day
        )
        // The WebView may already be released, so the background is only set while it exists.
        if (webView != null) {
            webView!!.setBackgroundColor(color)
        }
    }

    /**
     * Cuts the HTML just after the text that a plain-text preview of previewLen characters ends
     * with. A previewLen past the plain-text length takes the whole plain text.
     */
    private fun buildPreview(newsDetailInfo: NewsDetailInfo, previewLen: Int): String {
        // Stripping tags gives the text the preview length is measured in, so the limit counts
        // visible characters, not HTML.
        val content = Html.fromHtml(newsDetailInfo.content).toString()
        var preview = content.substring(0, Math.min(previewLen, content.length))
        log("preview->$preview")
        var index: Int = newsDetailInfo.content.indexOf(preview)

        // Shorten the plain-text preview until it is found in the HTML content
        var idx = previewLen
        // While the preview text is not found in the HTML (for example because an entity or tag
        // splits it), the loop keeps only its second half and searches again.
        while (index == -1 && preview.length / 2 < idx) {
            preview = preview.substring(preview.length / 2, preview.length)
            index = newsDetailInfo.content.indexOf(preview)
        }
        if (index != -1) {
            idx = index
        }

        // Example: content "<p>Hello world</p>" with previewLen 5 gives plain text "Hello", found
        // at index 3, so the result is "<p>Hello".
        return newsDetailInfo.content.substring(0, idx + preview.length)
    }

    override fun onDetailLoaded(newsDetailInfo: NewsDetailInfo?, fromCache: Boolean): Boolean {
        // Rendering happens only for fresh data or when nothing is cached yet, so a cached
        // callback does not reload a page already shown.
        if (!fromCache || newsDetail == null) {
            if (newsDetailInfo!!.dailyVerse == null) {
                if (newsDetailInfo.isVideo) {
                    // Videos show the pay-per-view hint with the fee limit and price but still
                    // load the full content.
                    if (shouldShowPrice(newsDetailInfo as NewsItem)) {
                        payButton!!.visibility = View.VISIBLE
                        payButton!!.text = getString(
                            R.string.pay_per_view_hint, newsDetailInfo.fees.limit,
                            newsDetailInfo.fees.price
                        )
                    }
                    loadHtml(newsDetailInfo.content)
                } else {
                    if (shouldShowPrice(newsDetailInfo as NewsItem)) {
                        // For paid non-video items, onFeesLoaded hides the pay button and only the
                        // first fees.limit plain-text characters are rendered.
                        onFeesLoaded(newsDetailInfo.fees)
                        if (newsDetailInfo.content != null)
                            loadHtml(buildPreview(newsDetailInfo, newsDetailInfo.fees.limit))
                    } else {
                        loadHtml(newsDetailInfo.content)
                    }
                }
            } else {
                // Daily-verse items show no article body; showReadQuranButton shows their own
                // layout instead.
                webView?.visibility = View.GONE
            }
        }

        // The base class runs after the page load has started, and if the fragment was destroyed
        // meanwhile the verse button and ads are skipped.
        val result = super.onDetailLoaded(newsDetailInfo, fromCache)
        if (isDestroyed)
            return false

        showReadQuranButton(newsDetailInfo!! as NewsItem)
        loadAds()
        return result
    }

    private fun showReadQuranButton(newsDetailInfo: NewsItem) {
        // Hides the title and makes the verse layout open the current item, falling back to
        // newsDetail when newsItem is null.
        if (newsDetailInfo.dailyVerse != null) {
            val basePanel = view!!
            val readQuranLayout = basePanel.findViewById<View>(R.id.read_quran_layout)
            readQuranLayout.visibility = View.VISIBLE
            titleView!!.visibility = View.GONE
            readQuranLayout.setOnClickListener {
                NewsDetailLauncher.openNewsItemFrom(
                    context!!,
                    newsItem ?: newsDetail as INewsItem,
                    "detail_page"
                )
            }
        }
    }

    private fun loadAds() {
        // A locked premium state skips ads entirely before any other check.
        if (PremiumPrefs(
                context!!
            ).isLocked()
        ) return
        if (SettingsStore.getInstance().isSoundEnabled()) {
            try {
                val mainView = view
                // The ad fragment is placed only if the stub exists in this view; it goes through
                // fragmentManager, not childFragmentManager, and any error is only logged.
                if (mainView != null && mainView.findViewById<View?>(R.id.news_detail_ads_section_stub) != null) {
                    val f = NewsAdFragment.createFragment()
                    if (f != null) {
                        fragmentManager!!.beginTransaction().replace(R.id.news_detail_ads_section_stub, f).commit()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Subscribe
    @Suppress("UNUSED_PARAMETER")
    fun onAdLoaded(adConfig: AdConfig) {
    }

    override fun onFeesLoaded(fees: Fees) {
        super.onFeesLoaded(fees)
        // Paid content already loaded hides the pay button.
        payButton!!.visibility = View.GONE
    }

    fun hidePayButton() {
        payButton!!.visibility = View.GONE
    }

    override fun onNewsLoaded(newsItem: NewsItem) {
        super.onNewsLoaded(newsItem)
        setTitleIfEmpty(newsItem)
    }

    private fun setTitleIfEmpty(newsItem: NewsItem) {
        if (titleView!!.text.toString().isEmpty()) {
            titleView!!.text = newsItem.title
        }
    }

    override fun showNothingView() {
        if (newsDetail == null) {
            // The empty placeholder appears only when no detail has loaded, so a failed refresh
            // keeps an existing page.
            nothingView!!.visibility = View.VISIBLE
            webView?.visibility = View.GONE
        }
    }

    protected fun loadHtml(pageData: String?) {
        val videoLoaderData = "function video_loader(url, e) {\n" +
                "    var y = e.offsetTop;\n    android.videoClick(url, y);\n}\n" +
                "function img_loader(url, e){\n    android.imageClick(url);\n}\n"

        // mobile.css comes before the theme CSS, so under CSS cascade theme rules win at equal
        // specificity; video_loader passes the tapped element's offsetTop so native code knows
        // where it sits.
        val data = String.format(
            "<html><head><meta name=\"viewport\" content=\"initial-scale=1.0," +
                " maximum-scale=1.0, user-scalable=no\" /><meta charset=\"utf-8\"><style " +
                "type=\"text/css\"> %s %s </style><script> %s </script></head><body onload=\"onLoaded()\">%s" +
                "<div id=\"liTag\"></div></body></html>", mobileCss, themeCss,
            videoLoaderData, prepareContent(pageData)
        )
        try {
            // The asset base URL lets relative links in the content resolve to files bundled in
            // the app's assets.
            webView?.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showCancellableProgressBar() {
        showProgressDialog()
    }

    override fun showProgressDialog() {
        progressBar!!.visibility = View.VISIBLE
    }

    override fun dismissProgressDialog() {
        progressBar!!.visibility = View.GONE
    }

    protected open fun scrollToTop() {
        if (detailView is ScrollView) {
            (detailView as ScrollView).smoothScrollTo(0, 0)
        } else if (detailView is NestedScrollView) {
            (detailView as NestedScrollView).smoothScrollTo(0, 0)
        }
        // The WebView scroll is posted 300 ms later on a Handler bound to the calling thread's
        // looper, after the outer smooth scroll has started.
        Handler().postDelayed({ webView?.scrollTo(0, 0) }, 300)
    }

    override fun share() {
        // For subtype 1 or 2 with media, an image fragment that can capture a bitmap shares that
        // image; every other case falls back to the base share.
        if ((newsItem.subType == 1 || newsItem.subType == 2) && mediaFragments.isNotEmpty()) {
            val fragment = currentFragment
            if (fragment is ImageMediaFragment) {
                val bitmap = fragment.captureViewBitmap()
                if (bitmap != null) {
                    ShareDialog(
                        activity,
                        newsItem.shareUrl,
                        "news",
                        newsId
                    )
                        .setImage(bitmap)
                        .show(
                            view as ViewGroup?,
                            view
                        )
                    return
                }
            }
        }
        super.share()
    }

    /**
     * Scroll to comments by position
     */
    override fun scrollToComments(position: Int) {
        log("roll to comments: $position")
        if (!isDestroyed) {
            // The offset is the combined height of everything above the comments: title, author
            // block, WebView and the current media fragment.
            var offset = titleView!!.height + authorLayout!!.height + (webView?.measuredHeight ?: 0) + (currentFragment?.view?.measuredHeight ?: 0)
            if (position == -1) {
                // Position -1 scrolls past the whole comments layout.
                offset += commentsLayout!!.height
            } else {
                offset += DisplayUtil.dpToPx(context, 30f).toInt()
                val rv = commentsLayout!!.findViewById<RecyclerView>(R.id.commentView)
                val lm = rv.layoutManager
                val adapter = rv.adapter
                // Sums the first position rows that are laid out; rows the layout manager has not
                // created add nothing. Example: title 100, author 50, WebView 2000, no media, 30
                // dp = 60 px, rows 80 and 120 for position 2 gives 2410.
                for (i in 0 until Math.min(position, adapter!!.itemCount)) {
                    val child = lm!!.findViewByPosition(i)
                    if (child != null) {
                        offset += child.height
                    }
                }
            }
            if (detailView is ScrollView) {
                (detailView as ScrollView).smoothScrollTo(0, offset)
            } else if (detailView is NestedScrollView) {
                (detailView as NestedScrollView).smoothScrollTo(0, offset)
            }
        }
    }

    override fun onMediaListChanged(media: List<NewsItem>) {
        super.onMediaListChanged(media)
        if (mediaFragments.isNotEmpty()) {
            // Only the first media fragment is checked, and only a video one receives the related
            // list.
            var fragment = mediaFragments[0]
            if (fragment is VideoMediaFragment) {
                fragment.playRelatedPost(media)
            }
        }
    }

    override fun pauseYoutube(newsItem: NewsItem) {
        super.pauseYoutube(newsItem)
        if (mediaFragments.isNotEmpty()) {
            // Acts on the fragment currently shown, not the first in the list.
            var fragment = currentFragment
            if (fragment is YoutubeMediaFragment) {
                fragment.onPlayerReady()
            }
        }
    }

    override fun resetView() {
        super.resetView()
        payButton!!.visibility = View.GONE
        // Reloads the full content, not the paid preview, with the pay button hidden.
        loadHtml(newsDetail.content)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }

    fun releaseResources() {
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.stopLoading()
        webView?.destroy()
        webView = null
    }
}
