/*
 * Runs after a successful consent-info request. It records the request duration, stores the
 * consent state as from 0, and reports the form as shown when no purpose string has been stored
 * yet.
 */
package consent;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.workmanager.NamedTask;

class ConsentSuccessTask extends NamedTask {

    final ConsentInfoSuccessListener successListener;
    final double durationMs;

    ConsentSuccessTask(ConsentInfoSuccessListener successListener, String tag, double durationMs) {
        super(tag);
        this.successListener = successListener;
        this.durationMs = durationMs;
    }

    @Override
    protected void execute() {
        successListener.manager.reportRequestDuration(durationMs, true);
        successListener.manager.updateConsentState(successListener.consentInformation.isConsentFormAvailable(), successListener.context,0);

// 防备在activity finished之后再上报统计
        if (TextUtils.isEmpty(successListener.manager.consentPurposes)) {
            if (successListener.consentInformation.isConsentFormAvailable() && successListener.context != null && !((Activity) successListener.context).isFinishing()) {
                successListener.manager.reportShowResult(1);
            }
        }
    }
}
