/*
 * Declares making a QR code from content, either as a path string or as a Bitmap of the given
 * width.
 */
package com.common.route.qrcode;

import android.graphics.Bitmap;

public interface QRCodeProvider {
    String getPathQRCode(String content, int width, int height);
    Bitmap Create2DCode(String content, int width);
}
