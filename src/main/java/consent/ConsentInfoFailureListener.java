/*
 * Receives a failed consent-info update started by GdprConsentManager.requestConsentInfo. It
 * cancels the pending timeout and hands duration reporting and the state refresh to a
 * ConsentFailureTask. It then completes the delegate with zero codes unless the timeout has
 * already answered. The fields carry the request's context into that task.
 */
package consent;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.common.common.workmanager.TaskManager;
import com.common.route.privacy.NewGDPRDelegate;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

class ConsentInfoFailureListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    final GdprConsentManager manager;
    final Handler handler;
    final long startTime;
    final ConsentInformation consentInformation;
    final Context context;
    final NewGDPRDelegate delegate;

    ConsentInfoFailureListener(GdprConsentManager manager, Handler handler, long startTime, ConsentInformation consentInformation, Context context, NewGDPRDelegate delegate) {
        this.manager = manager;
        this.handler = handler;
        this.startTime = startTime;
        this.consentInformation = consentInformation;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
        manager.log("onConsentInfoUpdateFailure ");
        // The handler was created by requestConsentInfo for this request alone, so clearing it
        // removes only the 3-second timeout, which then cannot fire after this answer.
        handler.removeCallbacksAndMessages(null);
        // Wall-clock milliseconds since the request started; for example, a start of 1000 and a
        // current time of 1450 give 450.0.
        double durationMs = System.currentTimeMillis() - startTime;
        TaskManager.runTask(new ConsentFailureTask(this,"UmpHelper",durationMs));
        if (!manager.timedOut) {
            delegate.onComplete(0, 0, "onConsentInfoUpdateFailure");
        }
    }
}
