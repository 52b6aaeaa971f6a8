package io.bidmachine.rendering.internal.screenshot;

import android.graphics.Bitmap;

public interface ScreenshotListener {

    void onCaptureStarted();

    void onCaptured(Bitmap bitmap);

}
