/*
 * Runs after a failed consent-info request. It records how long the request took, stores the
 * consent state as from 0, and passes the resulting region flag to GameHelper.
 */
package consent;

import com.common.common.workmanager.NamedTask;
import com.common.game.GameHelper;

class ConsentFailureTask extends NamedTask {
    final ConsentInfoFailureListener failureListener;
    final double durationMs;

    ConsentFailureTask(ConsentInfoFailureListener failureListener, String tag, double durationMs) {
        super(tag);
        this.failureListener = failureListener;
        this.durationMs = durationMs;
    }

    @Override
    protected void execute() {
        failureListener.manager.reportRequestDuration(durationMs, false);
        failureListener.manager.updateConsentState(failureListener.consentInformation.isConsentFormAvailable(), failureListener.context,0);

        // Runs after updateConsentState, which has just set the region from form availability, so
        // isEur returns that value whenever the context is non-null.
        GameHelper.setLocationInEur(failureListener.manager.isEur(failureListener.context));
    }
}
