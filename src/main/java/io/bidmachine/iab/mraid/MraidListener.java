/*
 * Callback contract through which an MRAID web view passes ad-initiated requests (calendar events,
 * pictures, video, URLs, privacy sheet, expand, resize) and lifecycle signals (ready, viewability
 * change, close) to the hosting code. Every callback names the originating MraidWebView, so one
 * implementation can serve several views.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;

import io.bidmachine.iab.AdContent;
import io.bidmachine.iab.utils.JsCommand;
import io.bidmachine.rendering.model.PrivacySheetParams;

public interface MraidListener {

    void onAdContentUpdate(@NonNull MraidWebView mraidWebView, @NonNull AdContent adContent);

    /**
     * The event arrives as unparsed text together with its JsCommand, leaving parsing to the
     * implementation.
     */
    void onCreateCalendarEvent(@NonNull MraidWebView mraidWebView, @NonNull String rawHtml, @NonNull JsCommand command);

    void onStorePicture(@NonNull MraidWebView mraidWebView, @NonNull String src, @NonNull JsCommand command);

    void onPlayVideo(@NonNull MraidWebView mraidWebView, @NonNull String src, @NonNull JsCommand command);

    void showPrivacySheet(@NonNull MraidWebView mraidWebView, @NonNull PrivacySheetParams privacySheetParams);

    void onOpenUrl(@NonNull MraidWebView mraidWebView, @NonNull String src);

    void onExpandRequested(@NonNull MraidWebView mraidWebView, @NonNull AdContent adContent);

    void onResizeRequested(@NonNull MraidWebView mraidWebView, @NonNull AdContent adContent);

    void onReady(@NonNull MraidWebView mraidWebView);

    void onViewableChange(@NonNull MraidWebView mraidWebView);

    void onClose(@NonNull MraidWebView mraidWebView);
}
