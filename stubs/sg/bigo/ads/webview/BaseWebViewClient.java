package sg.bigo.ads.webview;

import android.webkit.WebViewClient;

/** Stand-in for the Bigo Ads SDK's base WebViewClient: a plain WebViewClient. */
public abstract class BaseWebViewClient extends WebViewClient {
}
