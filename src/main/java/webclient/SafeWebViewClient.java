package webclient;

import android.webkit.WebViewClient;

/** The WebViewClient the ad WebViews use; the ad code overrides the navigation and page events. */
public class SafeWebViewClient extends WebViewClient {
}
