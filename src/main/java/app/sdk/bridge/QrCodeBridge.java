/*
 * Delegates QR code creation to the QR code provider found on each call, returning either a path
 * string or a bitmap.
 */
package app.sdk.bridge;

import android.graphics.Bitmap;

import com.common.route.qrcode.QRCodeProvider;

import servicelocator.ServiceLocator;

public class QrCodeBridge {

    public static String getQrCodePath(String content, int width, int height) {
        QRCodeProvider provider = ServiceLocator.getInstance().getService(QRCodeProvider.class);
        if (provider != null) {
            return provider.getPathQRCode(content, width, height);
        }
        // Without a provider the path is an empty string, while createQrCode returns null, so each
        // result needs its own check.
        return "";
    }

    public static Bitmap createQrCode(String content, int width) {
        QRCodeProvider provider = ServiceLocator.getInstance().getService(QRCodeProvider.class);
        if (provider != null) {
            return provider.Create2DCode(content, width);
        }
        return null;
    }

}
