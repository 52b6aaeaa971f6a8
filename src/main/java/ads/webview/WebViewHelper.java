/*
 * Creates, loads and destroys ad WebViews on the UI thread. Creation builds and configures a
 * WebView, then reports it or a failure through WebViewCreateCallback. The client installed during
 * configuration intercepts every navigation: it notifies the click listener and opens the URL
 * through a VIEW intent, and it reports each finished page as a show. Release stops loading,
 * clears state, detaches from the parent and destroys, with each stage isolated so a failure is
 * only logged.
 */
package ads.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

import tools.ErrorLogger;
import thread.ThreadPoolUtil;
import webclient.SafeWebViewClient;

public class WebViewHelper {

    public static void loadHtmlContent(WebView webView, String adm) {
        if (webView != null) {
            // The ad markup is inserted unchanged into a body with zero margin and centered text,
            // behind a fixed-width, non-zoomable viewport.
            String html = "<meta charset=\"utf-8\"> <meta name=\"viewport\" content=\"width=device-width,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">" +
                    "<body style=\"margin: 0; text-align: center; \">\n" + adm + "</body>";
            webView.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null);
        }
    }

    public static void destroyWebView(final WebView webView) {
        if (webView == null) {
            return;
        }
        // WebView methods must run on the UI thread, so release is posted there rather than run on
        // the caller's thread.
        ThreadPoolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                releaseWebView(webView);
            }
        });
    }


    private static void openUrlAndNotifyClick(final String url, final Context context, final WebViewClickListener listener) {
        // An empty URL or a null context does nothing, and the listener is not notified.
        if (!TextUtils.isEmpty(url) && context != null) {
            runSafely("webview click", new Runnable() {
                @Override
                public void run() {
                    // The listener is told before the activity starts, so a failing start is still
                    // counted as a click; the error is only logged.
                    listener.onViewClick();
                    startActivity(context, new Intent("android.intent.action.VIEW", Uri.parse(url)));
                }
            });
        }
    }

    private static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private static void detachFromParent(WebView webView) {
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
    }

    public static void createWebViewAsync(final Context context, final WebViewClickListener listener, final WebViewCreateCallback callback) {
        // Any null argument makes this return silently, so the callback is never invoked.
        if (context == null || listener == null || callback == null) {
            return;
        }

        ThreadPoolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                createWebViewInternal(context, listener, callback);
            }
        });
    }


    private static void runSafely(String action, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable throwable) {
            // The throwable is swallowed, and only the action name is logged, not the exception
            // details.
            ErrorLogger.log("WebViewHelper", action + " error: ");
        }
    }

    private static void configureWebView(WebView webView, final Context context, final WebViewClickListener listener) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Returning true keeps the WebView on its current page and hands every URL to an external
        // activity instead.
        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openUrlAndNotifyClick(url, context, listener);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for each finished page load, so every loadHtmlContent call can trigger
                // another show.
                listener.onViewShow();
                super.onPageFinished(view, url);
            }
        });
    }

    static void detachWebView(WebView webView) {
        detachFromParent(webView);
    }

    private static void releaseWebView(final WebView webView) {
        if (webView == null) {
            return;
        }

        // Cleanup and destroy are wrapped separately, so destroy still runs when a cleanup step
        // throws.
        runSafely("clear webview", new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache(true);
                // The view is removed from its parent before destroy.
                detachWebView(webView);
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.removeAllViews();
            }
        });
        runSafely("destroy webview", new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
    }

    private static void createWebViewInternal(Context context, WebViewClickListener listener, WebViewCreateCallback callback) {
        WebView webView = null;
        try {
            // If the constructor throws, webView is still null and releaseWebView returns at once.
            webView = new WebView(context);
            configureWebView(webView, context, listener);
        } catch (Throwable throwable) {
            ErrorLogger.log("WebViewHelper", "create webview error: ");
            releaseWebView(webView);
            callback.onWebViewCreateFailed("create webview failed");
            return;
        }
        // Called outside the try, so an exception from onWebViewCreated is not turned into a
        // creation failure.
        callback.onWebViewCreated(webView);
    }


    public interface WebViewCreateCallback {
        void onWebViewCreated(WebView webView);

        void onWebViewCreateFailed(String error);
    }

    public interface WebViewClickListener {
        void onViewClick();

        void onViewShow();
    }
}
