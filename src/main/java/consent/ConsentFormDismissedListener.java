/*
 * Handles the closing of the consent form shown after a successful info update. It stores the
 * consent state as from 1, updates GameHelper's region flag and then completes the delegate.
 */
package consent;

import androidx.annotation.Nullable;

import com.common.game.GameHelper;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

class ConsentFormDismissedListener implements ConsentForm.OnConsentFormDismissedListener {
    final ConsentInfoSuccessListener successListener;

    ConsentFormDismissedListener(ConsentInfoSuccessListener successListener) {
        this.successListener = successListener;
    }

    @Override
    public void onConsentFormDismissed(@Nullable FormError formError) {
        successListener.manager.log("onConsentFormDismissed ");
        successListener.manager.updateConsentState(successListener.consentInformation.isConsentFormAvailable(), successListener.context,1);
        GameHelper.setLocationInEur(successListener.manager.isEur(successListener.context));
        // The timeout runnable in requestConsentInfo has already called onComplete once timedOut
        // is set, so skipping here keeps the delegate from completing twice.
        if (!successListener.manager.timedOut) {
            successListener.delegate.onComplete(0, 0, "onConsentFormDismissed");
        }

    }
}
