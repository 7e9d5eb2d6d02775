/*
 * Loads the banner page for a given width and height into a WebView and turns the WebView client's
 * page events into the onLoaded and onError callbacks. Construction does all the work: init
 * configures the view and installs the client, then loads the URL, so the client is in place
 * before any page event arrives.
 */
package my.tourism.banner

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import my.tourism.config.AdModel
import my.tourism.util.AppUtils2

class WebBanner(private val webView: WebView, private val config: AdModel, private val onLoaded: () -> Unit, private val onError: () -> Unit, private val width: Int, private val height: Int) {
    // Set on error so that a later onPageFinished does not report success
    private var loaded = false

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView(view: WebView) {
        // A colour value of 0 is fully transparent, so the page draws over the banner area with no
        // backdrop, scrollbars or long-press.
        view.setBackgroundColor(0)
        view.isHorizontalScrollBarEnabled = false
        view.settings.setJavaScriptEnabled(true)
        view.isVerticalScrollBarEnabled = false
        view.isLongClickable = false
        view.setWebViewClient(object : WebViewClient() {
            // Nothing here stops repeated onPageFinished calls, and each one invokes onLoaded
            // while no main-frame error has occurred.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (!loaded) {
                    onLoaded()
                }
            }

            // A null request counts as a page failure here, like a main-frame request, because
            // null is not equal to false.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // A failed subresource such as an image leaves the page standing.
                if (request?.isForMainFrame == false) return
                loaded = true
                onError()
            }

            // HTTP status errors and SSL errors only get the default handling and never call
            // onError.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
            }
        })
        // A wide viewport with overview mode scales the page to fit the view width.
        view.getSettings().setUseWideViewPort(true)
        view.getSettings().setLoadWithOverviewMode(true)
        view.getSettings().setBuiltInZoomControls(false)
        view.getSettings().setDisplayZoomControls(false)
        view.getSettings().setDomStorageEnabled(true)
        // API 21 and above allow mixed http and https content and use a hardware layer, 19 and 20
        // get the hardware layer only, and anything below 19 uses a software layer.
        if (Build.VERSION.SDK_INT >= 21) {
            view.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT >= 19) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION.SDK_INT < 19) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    init {
        configureWebView(webView)
        // The URL is built from the measured banner size and resolved against the base before
        // loading.
        webView.loadUrl(AppUtils2.resolveAgainstBase(config.buildSelfSourceUrl(width, height)))
    }
}
