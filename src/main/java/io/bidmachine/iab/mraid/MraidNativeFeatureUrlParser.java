/*
 * Extracts the url and eventJson query parameters from a native-feature Uri. Any exception thrown
 * while extracting or parsing is logged, and the method returns null instead.
 */
package io.bidmachine.iab.mraid;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class MraidNativeFeatureUrlParser {

    private final EventJsonParser eventParser = new EventJsonParser();

    @Nullable
    public Uri parseUrl(@NonNull Uri uri) {
        try {
            String url = Uri.decode(uri.getQueryParameter("url"));
            return Uri.parse(url);
        } catch (Exception e) {
            MraidLog.error("MraidNativeFeatureUrlParser", e);
        }
        return null;
    }

    @Nullable
    public MraidEvent parseEventJson(@NonNull Uri uri) {
        try {
            String eventJsonString = Uri.decode(uri.getQueryParameter("eventJson"));
            // Parsing is handed to the shared EventJsonParser. Its exceptions are caught and
            // logged here rather than passed to the caller.
            return eventParser.parse(eventJsonString);
        } catch (Exception e) {
            MraidLog.error("MraidNativeFeatureUrlParser", e);
        }
        return null;
    }

}
