/*
 * Declares a handler that says whether it accepts a URI, and opens or handles links, reporting
 * results through a callback.
 */
package io.bidmachine.rendering.internal.deeplinkprocessor;

import android.content.Context;
import android.net.Uri;

import io.bidmachine.util.Callback;

public interface DeepLinkHandler {

    boolean canHandle(Uri url);

    void openLink(Context context, String action, Callback callback);

    void handleLink(Context context, Uri uri, Callback callback);

}
