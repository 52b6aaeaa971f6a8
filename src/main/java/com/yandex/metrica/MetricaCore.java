/*
 * Entry point that hands metrics start-up calls to five collaborators held in final fields. The
 * short constructor takes a tracker and a web view handler and gets the other three from P.g();
 * the test constructor takes all five directly. In initWithConfig, context set-up runs first, then
 * activity tracking, then the config goes to R2.a(context). The initialize, initContext and
 * initCore methods differ only in name, and each calls the same context initializer.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.yandex.metrica.impl.ob.D2;
import com.yandex.metrica.impl.ob.P;
import com.yandex.metrica.impl.ob.R2;
import com.yandex.metrica.impl.ob.Sf;
import com.yandex.metrica.impl.ob.Uf;
import com.yandex.metrica.impl.ob.a0_2;
import com.yandex.metrica.impl.ob.o2;
import com.yandex.metrica.impl.ob.q;

public class MetricaCore {

    @NonNull
    private final Sf tracker;
    @NonNull
    private final D2 webViewHandler;
    @NonNull
    private final q applicationInit;
    @NonNull
    private final o2 activityTracker;
    @NonNull
    private final a0_2 contextInit;

    public MetricaCore(@NonNull Sf tracker, @NonNull D2 webViewHandler) {
        this(
                tracker,
                webViewHandler,
                P.g().b(),
                P.g().l(),
                P.g().e()
        );
    }

    public void initialize(@NonNull Context context) {
        contextInit.a(context);
    }

    @NonNull
    public q.c initializeApplication(@NonNull Application application) {
        // Application set-up runs before activity tracking, and the tracker call's result is what
        // the caller gets back.
        applicationInit.a(application);
        return activityTracker.a();
    }


    public void initWithConfig(@NonNull Context context, @NonNull YandexMetricaConfig config) {
        // The cast needs the passed config to be a VcD instance; any other YandexMetricaConfig
        // throws ClassCastException here.
        VcD internalConfig = (VcD) config;
        contextInit.a(context);
        Boolean sessionsAutoTrackingEnabled = internalConfig.sessionsAutoTrackingEnabled;
        // Session auto tracking is on unless explicitly disabled
        if (sessionsAutoTrackingEnabled == null || sessionsAutoTrackingEnabled) {
            activityTracker.a();
        }
        tracker.getClass();
        R2.a(context).b(internalConfig);
    }

    public void initContext(@NonNull Context context) {
        contextInit.a(context);
    }

    public void processWebView(@NonNull WebView webView, @NonNull Uf tracker) {
        // The Uf tracker passed here is separate from the Sf tracker field, which this method does
        // not touch.
        webViewHandler.a(webView, tracker);
    }

    public void initCore(@NonNull Context context) {
        contextInit.a(context);
    }

    @VisibleForTesting
    public MetricaCore(
            @NonNull Sf tracker,
            @NonNull D2 webViewHandler,
            @NonNull q applicationInit,
            @NonNull o2 activityTracker,
            @NonNull a0_2 contextInit
    ) {
        this.tracker = tracker;
        this.webViewHandler = webViewHandler;
        this.applicationInit = applicationInit;
        this.activityTracker = activityTracker;
        this.contextInit = contextInit;
    }
}
