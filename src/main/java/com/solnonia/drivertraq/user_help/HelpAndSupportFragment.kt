/*
 * Shows a help page in a WebView inside a swipe-to-refresh layout, and switches to a retry panel
 * when loading fails. newInstance puts the URL in the arguments and onCreate reads it. Because the
 * instance is retained, one WebView is created in the first onCreateView and kept across view
 * recreations. onResume attaches it to the current layout, onPause detaches it and onDestroy
 * destroys it. HelpWebViewClient callbacks set hasError, which decides whether the page or the
 * retry panel is shown and whether the refresh spinner runs.
 */
package com.solnonia.drivertraq.user_help

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R
import com.solnonia.vtlib.util.BaseVtFragment

class HelpAndSupportFragment : BaseVtFragment(), View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Parent of the WebView; its spinner also serves as the page-loading indicator, and it is
     * hidden whenever the retry panel is shown.
     */
    private lateinit var webViewPlaceholder: SwipeRefreshLayout
    private lateinit var retryWebViewLL: LinearLayout

    /**
     * Null until the first onCreateView and again after onDestroy; otherwise the same instance is
     * reused by every recreated view.
     */
    private var webView: WebView? = null

    /**
     * Set on any load or SSL error and cleared when a new load starts; onPageFinished and
     * onCreateView read it to keep the page hidden and the retry panel up.
     */
    private var hasError: Boolean = false
    private var themeColor: Int = 0
    private lateinit var pageUrl: String

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnRetry -> {
                // Swaps the retry panel back to the swipe layout before reloading, so the new
                // load's spinner is visible.
                setRetryVisible(View.GONE)
                loadPage()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object, and with it the WebView and hasError, across configuration changes,
        // so a recreated view reuses the loaded page.
        retainInstance = true
        // A missing argument leaves an empty URL.
        pageUrl = arguments?.getString(_helpPageUrlArgKey) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_help_and_support, container, false)
        retryWebViewLL = view.findViewById(R.id.llRetryWebView) as LinearLayout
        var typedValue = TypedValue()
        // With resolveRefs true, typedValue.data holds the final colour value rather than a
        // reference.
        requireActivity().theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        themeColor = typedValue.data
        webViewPlaceholder = view.findViewById(R.id.webViewPlaceholder) as SwipeRefreshLayout
        webViewPlaceholder.setProgressBackgroundColorSchemeColor(themeColor)
        webViewPlaceholder.setColorSchemeResources(android.R.color.white)
        webViewPlaceholder.setOnRefreshListener(this)

        (view.findViewById(R.id.btnRetry) as Button).setOnClickListener(this)

        //create single webView instance for this fragment
        if (webView == null) {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            // Built with the application context, so the WebView, which outlives each inflated
            // view, keeps no reference to an activity that may be recreated.
            webView = WebView(requireActivity().applicationContext)
            webView!!.layoutParams = params
            webView!!.webViewClient = HelpWebViewClient()
            webView!!.settings.setAppCacheEnabled(true)
            webView!!.settings.javaScriptEnabled = true
            // Only the first creation loads; later onCreateView calls show the page already
            // loaded.
            loadPage()
        }

        //restore retry layout visibility when the view is recreated
        setRetryVisible(if (!hasError) View.GONE else View.VISIBLE)

        return view
    }

    override fun onPause() {
        super.onPause()
        // A view can have only one parent and the layout is re-inflated on recreation, so the
        // WebView is detached here and added to the current placeholder in onResume.
        webViewPlaceholder.removeView(webView)
    }

    override fun onResume() {
        super.onResume()
        webViewPlaceholder.addView(webView)
    }

    override fun onDestroy() {
        // Destroyed and nulled together, so a later onCreateView would build and load a fresh
        // WebView.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    /**
     * The swipe gesture reloads the same URL with the cache mode chosen again.
     */
    override fun onRefresh() {
        loadPage()
    }

    private fun loadPage() {
        configureCache()
        webView?.loadUrl(pageUrl)
    }

    /**
     * Cache-only is the default, so pages can open from cache offline; LOAD_DEFAULT is chosen only
     * when the network utility reports a connection.
     */
    private fun configureCache() {
        webView?.settings?.apply {
            cacheMode = WebSettings.LOAD_CACHE_ONLY
            if (appComponent.networkUtils().isNetworkAvailable()) {
                webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            }
        }
    }

    private fun setWebViewVisibility(visibility: Int) {
        // Hiding the page means a load is in progress, so GONE turns the spinner on and VISIBLE
        // turns it off; onPageStarted passes GONE and onPageFinished passes VISIBLE.
        val refreshing = visibility == View.GONE

        webView?.visibility = visibility

        webViewPlaceholder.isRefreshing = refreshing
    }

    private fun setRetryVisible(visibility: Int) {
        // The retry panel and swipe layout are mutually exclusive: showing retry hides the swipe
        // layout and hiding retry shows it.
        val swipeRefreshV = if (visibility == View.GONE) View.VISIBLE else View.GONE

        retryWebViewLL.visibility = visibility
        webViewPlaceholder.visibility = swipeRefreshV
        // Stops the spinner when the layout is hidden, so it does not reappear still spinning.
        if (swipeRefreshV == View.GONE && webViewPlaceholder.isRefreshing) webViewPlaceholder.isRefreshing = false
    }

    private inner class HelpWebViewClient : WebViewClient() {

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // An SSL failure is treated like any load error: flag set and retry panel shown.
            this@HelpAndSupportFragment.hasError = true
            setRetryVisible(View.VISIBLE)
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            this@HelpAndSupportFragment.hasError = true
            setRetryVisible(View.VISIBLE)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            setWebViewVisibility(View.GONE)
            // Cleared after hiding the page, so only an error reported during this load keeps it
            // hidden in onPageFinished.
            hasError = false
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // After an error the page stays hidden and the retry panel stays up.
            if (hasError.not())
                setWebViewVisibility(View.VISIBLE)
        }

    }

    companion object {
        /**
         * Argument key shared by newInstance when writing and onCreate when reading.
         */
        private var _helpPageUrlArgKey = "ARG_HELP_PAGE_URL"

        val helpPageUrlArgKey: String
            get() = _helpPageUrlArgKey

        /**
         * A null url is stored as such and onCreate then falls back to an empty string.
         */
        fun newInstance(url: String?): HelpAndSupportFragment {

            val args = Bundle()
            args.putString(helpPageUrlArgKey, url)

            val fragment = HelpAndSupportFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
