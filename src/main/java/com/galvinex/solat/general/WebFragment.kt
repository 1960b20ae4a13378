/*
 * Shows a web page whose URL comes from the fragment's arguments, sending non-http links to
 * external apps and stacking popup windows as full-size WebViews on the root view. The companion's
 * open stores the URL under "url" and launches the fragment, and onViewCreated configures the
 * layout's WebView before loading that URL. Each popup WebView gets the same setup, so it can open
 * further popups. Closing a window, or leaving through an external link once a popup exists,
 * removes every root child except the first.
 */
package com.galvinex.solat.general

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.galvinex.solat.common.fragment.BaseFragment

import galvinex.com.common.R
import galvinex.com.common.base.TerminalLauncher

class WebFragment : BaseFragment() {

    companion object {
        fun open(context: Context, url: String) {
            val data = Bundle().apply {
                putString("url", url)
            }
            (TerminalLauncher.Companion).launchFragmentWithTheme(context, WebFragment::class.java, 0, data)
        }
    }

    /**
     * Holds the most recently created popup WebView; it is null until onCreateWindow runs and is
     * never reset afterwards.
     */
    var webView: WebView? = null

    override fun onCreateView(
            inflater: LayoutInflater?, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_web, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both lookups hit the cache and return the same instance, and setup comes before loadUrl
        // so the clients and settings apply to the first page.
        setupWebView(getCachedView(R.id.webView) as WebView?)

        (getCachedView(R.id.webView) as WebView?)?.apply {
            loadUrl(arguments.getString("url"))
        }
    }

    private fun setupWebView(webView: WebView?) {
        // Multiple-window support plus automatic JavaScript window opening make the WebView call
        // onCreateWindow for popups.
        webView?.settings?.setSupportMultipleWindows(true)
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.domStorageEnabled = true // DOM
        webView?.settings?.javaScriptEnabled = true // JavaScript支持
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                log("page finished: $url")
            }

            // Returning false lets the WebView load http and https pages itself, while a URL such
            // as "tel:123" goes to ACTION_VIEW and is consumed.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                log("should override: $url")

                // 对于非http的，交给外部应用打开
                if (url != null && !url.startsWith("http")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    try {
                        // If no app handles the scheme, the exception is swallowed and the tap
                        // does nothing.
                        context.startActivity(intent)
                    } catch (_: Exception) {
                    }

                    if (this@WebFragment.webView != null) {
                        // With only the layout's children left, the removal loop has nothing to
                        // remove.
                        removeTopViews()
                    }
                    return true
                }
                return false
            }
        }

        webView?.webChromeClient = object: WebChromeClient() {
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, message: Message?): Boolean {
                log("create window")

                // The popup is configured like the main WebView, stored in the field and added to
                // the root view at full size, so it covers the earlier views.
                WebView(context).apply {
                    this@WebFragment.webView = this
                    setupWebView(this@WebFragment.webView)
                }
                val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                (this@WebFragment.view as ViewGroup?)?.addView(this@WebFragment.webView, layoutParams)

                (message?.obj as WebView.WebViewTransport).webView = this@WebFragment.webView
                // Passing the popup through the WebViewTransport and sending the message makes the
                // opener load into it, and returning true reports that the window was created.
                message?.sendToTarget()

                return true
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                log("on close window1")

                // This removes all popups, not only the window being closed.
                removeTopViews()
            }
        }
    }

    private fun removeTopViews() {
        log("remove top views")
        if (view != null) {
            val viewGroup = view as ViewGroup
            val childCount = viewGroup.childCount
            log("children: " + childCount)
            // 从后往前删，保留第一个子View
            for (i in childCount - 1 downTo 1) {
                // Counting down keeps the lower indices valid; with 3 children, indices 2 and then
                // 1 go, leaving index 0.
                viewGroup.removeViewAt(i)
            }
        }
    }

    // findViewById 结果缓存
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null result is treated as a miss, so it is looked up again on each call; before the view
     * exists, the method returns null.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)

        if (view == null) {
            val rootView = this.view ?: return null
            view = rootView.findViewById(id)
            viewCache?.set(id, view)
        }

        return view
    }

    fun clearViewCache() {
        this.viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops views from the destroyed hierarchy so that a recreated view gets fresh lookups.
        clearViewCache()
    }
}
