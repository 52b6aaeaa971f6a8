package com.tallara.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The feedback screen's WebView. The page talks to the screen through its "FeedBackAct" script
 * bridge, so scripts are on.
 */
public class FeedbackWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public FeedbackWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
