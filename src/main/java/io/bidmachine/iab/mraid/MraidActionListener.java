/*
 * Callbacks that a host implements to receive MRAID actions from an MraidView. Every method gets
 * the view that produced the action, so one listener can serve several views and tell them apart.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

import io.bidmachine.iab.AdContent;
import io.bidmachine.iab.utils.JsCommand;
import io.bidmachine.rendering.model.PrivacySheetParams;

public interface MraidActionListener {

    void onOpenUrl(@NonNull MraidView mraidView, @NonNull String url);

    void onReady(@NonNull MraidView mraidView);

    void onClose(@NonNull MraidView mraidView);

    void onExpand(@NonNull MraidView mraidView, @NonNull AdContent adContent);

    void onCollapse(@NonNull MraidView mraidView);

    void onResize(@NonNull MraidView mraidView, @NonNull AdContent adContent);

    void onSetOrientation(@NonNull MraidView mraidView, @NonNull AdContent adContent);

    void onOpen(@NonNull MraidView mraidView);

    /**
     * The event arrives as an unparsed JSON string, together with the JsCommand tied to the
     * request.
     */
    void onCreateCalendarEvent(@NonNull MraidView mraidView, @NonNull String eventJSON, @NonNull JsCommand command);

    void onStorePicture(@NonNull MraidView mraidView, @NonNull String url, @NonNull JsCommand command);

    void onShowPrivacySheet(@NonNull MraidView mraidView, @NonNull PrivacySheetParams params);
    /**
     * Like the calendar and picture callbacks, video playback passes a JsCommand along with the
     * URL.
     */
    void onPlayVideo(@NonNull MraidView mraidView, @NonNull String url, @NonNull JsCommand command);

}
