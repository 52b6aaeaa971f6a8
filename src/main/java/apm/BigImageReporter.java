package apm;

import android.os.HandlerThread;
import android.os.Looper;

import com.common.apm.Apm;
import com.common.apm.bean.BigImageReportBean;

import java.util.List;

/**
 * Sends the big images the detectors find as APM events; the detectors' checks run on its
 * looper, off the UI thread.
 */
public final class BigImageReporter {
    private static volatile BigImageReporter instance;

    public final Looper looper;

    private BigImageReporter() {
        HandlerThread thread = new HandlerThread("apm-big-image");
        thread.start();
        looper = thread.getLooper();
    }

    public static BigImageReporter getInstance() {
        if (instance == null) {
            synchronized (BigImageReporter.class) {
                if (instance == null) {
                    instance = new BigImageReporter();
                }
            }
        }
        return instance;
    }

    public void report(List<BigImageReportBean> images) {
        for (BigImageReportBean image : images) {
            Apm.report(image, false);
        }
    }
}
