package app.statistics;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.utils.LogUtil;
import com.common.route.statistic.firebase.FCMProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

/**
 * The FCM (push) provider: at start it lets Firebase Messaging register the device; a push the app
 * was opened with (its extras carry the message id) is reported as an event with its id, sender and
 * data.
 */
public class FcmImpl implements FCMProvider {
    private static final String TAG = "COM-FcmImpl";

    @Override
    public void fcmInit() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    @Override
    public boolean isValidFCMBundle(Bundle bundle) {
        return bundle != null && !TextUtils.isEmpty(new RemoteMessage(bundle).getMessageId());
    }

    @Override
    public void receiveMessageFromBundle(Bundle bundle) {
        RemoteMessage message = new RemoteMessage(bundle);
        LogUtil.d(TAG, "push " + message.getMessageId() + " from " + message.getFrom());
        HashMap<String, Object> params = new HashMap<>(message.getData());
        params.put("message_id", message.getMessageId());
        params.put("from", String.valueOf(message.getFrom()));
        StatisticHelper.trackEventSync("fcm_message_open", params);
    }
}
