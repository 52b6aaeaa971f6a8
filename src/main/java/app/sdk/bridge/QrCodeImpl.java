/*
 * Turns text into a QR code with ZXing's QRCodeWriter and renders its bit matrix as a
 * black-on-white ARGB bitmap. getPathQRCode also saves that bitmap as a PNG under files/qrcode. It
 * hands the path, or "" when encoding or writing failed, to CallbackDispatcher and returns it.
 * Create2DCode returns a square bitmap without saving.
 */
package app.sdk.bridge;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtil;
import com.common.route.qrcode.QRCodeProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.callback.CallbackDispatcher;

/**
 * The QR code provider (ZXing): the code of a text as a bitmap, or as a PNG file in the app's files,
 * whose path the game also gets (callback 42).
 */
public class QrCodeImpl implements QRCodeProvider {
    private static final String TAG = "COM-QrCodeImpl";

    @Override
    public String getPathQRCode(String content, int width, int height) {
        String path = "";
        Bitmap bitmap = encode(content, width, height);
        if (bitmap != null) {
            File dir = new File(UserAppHelper.getApplication().getFilesDir(), "qrcode");
            // The name is the hex of the hash of content and size together, so the same request
            // overwrites the same file instead of adding another.
            File file = new File(dir, Integer.toHexString((content + "|" + width + "x" + height).hashCode()) + ".png");
            try {
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                path = file.getAbsolutePath();
            } catch (Exception e) {
                LogUtil.e(TAG, "QR code file not written: " + e);
            }
        }
        // Runs even on failure, so the game always gets an answer: an empty path when no file was
        // written.
        CallbackDispatcher.getInstance().onQrCodeResult(path);
        return path;
    }

    @Override
    public Bitmap Create2DCode(String content, int width) {
        return encode(content, width, width);
    }

    /** The code's bitmap, black on white, or null for no content or no size. */
    private static Bitmap encode(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix can be larger than the size asked for when the code needs more modules,
            // so the bitmap takes the matrix's own size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: with w = 200, the module at x = 3, y = 2 goes to
                    // pixels[403].
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            LogUtil.e(TAG, "no QR code for " + content + ": " + e);
            return null;
        }
    }
}
