/*
 * Receives a successful consent-info update. It cancels the request's timeout, queues a
 * ConsentSuccessTask that reports the duration and stores the state, then asks UMP to load and
 * show the consent form if one is required. The delegate is completed later by
 * ConsentFormDismissedListener, not here.
 */
package consent;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.common.common.workmanager.TaskManager;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

class ConsentInfoSuccessListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    final GdprConsentManager manager;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    ConsentInfoSuccessListener(GdprConsentManager manager, Handler handler, long startTime, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.manager = manager;
        this.handler = handler;
        this.startTime = startTime;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        manager.log("onConsentInfoUpdateSuccess ");
        // Clears the handler that requestConsentInfo made for this request, so its pending timeout
        // cannot mark the request as timed out.
        handler.removeCallbacksAndMessages(null);
        double durationMs = System.currentTimeMillis() - startTime;
        TaskManager.runTask(new ConsentSuccessTask(this,"UmpHelper",durationMs));

        // The cast needs an Activity, and requestConsentInfo only starts the request when the
        // context is one.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) context,
                new ConsentFormDismissedListener(this));

    }
}
