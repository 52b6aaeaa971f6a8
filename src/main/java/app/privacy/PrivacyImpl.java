package app.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.common.common.R;
import com.common.common.utils.LogUtil;
import com.common.route.privacy.PrivacyBaseProvider;

/**
 * The privacy provider: the privacy policy and terms of service are web pages (string resources
 * privacy_policy_url and terms_service_url, which the app sets), opened in the browser; the links
 * are shown where the policy page is set.
 */
public class PrivacyImpl implements PrivacyBaseProvider {
    private static final String TAG = "COM-PrivacyImpl";

    @Override
    public boolean isShowPrivacy(Context context) {
        return !TextUtils.isEmpty(context.getString(R.string.privacy_policy_url));
    }

    @Override
    public void gotoPrivacyPolicy(Activity activity) {
        open(activity, activity.getString(R.string.privacy_policy_url));
    }

    @Override
    public void gotoTermsService(Activity activity) {
        open(activity, activity.getString(R.string.terms_service_url));
    }

    private static void open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no browser for " + url);
        }
    }
}
