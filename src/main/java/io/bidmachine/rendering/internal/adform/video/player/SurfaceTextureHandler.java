/*
 * Holds two static SurfaceTexture handlers for size changes and destruction; both bodies are
 * empty, so calls to them change neither the listener nor the surface.
 */
package io.bidmachine.rendering.internal.adform.video.player;

import android.graphics.SurfaceTexture;

import androidx.annotation.NonNull;

public final class SurfaceTextureHandler {

    public static void onSurfaceTextureSizeChangedHandler(
            @NonNull TextureListener listener,
            @NonNull SurfaceTexture surface,
            int width,
            int height) {}

    public static void onSurfaceTextureDestroyedHandler(
            @NonNull TextureListener listener, @NonNull SurfaceTexture surface) {}
}
