/*
 * Scans a view tree for bitmaps drawn much larger than the view that shows them, and reports each
 * such case. Each detector listens for global layout passes and debounces them through a
 * ViewCheckHandler on the reporter's looper. Once layout settles, the handler calls runCheck,
 * which walks the tree with checkView and tests each background and image drawable with
 * checkDrawable. Findings are collected into one list and sent as a single report per pass, while
 * a static list shared by all detectors suppresses repeats.
 */
package app.monitor;

import apm.BigImageReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.common.apm.bean.BigImageReportBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

public final class BigImageDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Shared by all detectors, holding the toString of beans already reported, newest first,
     * capped at 200 entries.
     */
    public static final LinkedList reportedHashes = new LinkedList();

    public final ViewCheckHandler handler;
    public final WeakReference<View> viewRef;
    public final String pageName;
    public final String viewPath;

    public BigImageDetector(String pageName, String viewPath, View view) {
        // The view is held weakly so a detector does not keep a destroyed window's views alive;
        // runCheck simply does nothing once it is collected.
        this.handler = new ViewCheckHandler(this, BigImageReporter.getInstance().looper);
        this.pageName = pageName;
        this.viewPath = viewPath;
        this.viewRef = new WeakReference(view);
    }

    public static void runCheck(BigImageDetector detector) {
        View decorView = detector.viewRef.get();
        if (decorView instanceof ViewGroup) {
            ArrayList imageBeanList = new ArrayList();
            // The path starts with the caller's viewPath plus the root's class name, and each
            // level below appends its child's class and index.
            String viewPath = detector.viewPath + '\n' + ' ' + decorView.getClass().getName();
            detector.checkView(imageBeanList, viewPath, decorView);
            if (!imageBeanList.isEmpty()) {
                BigImageReporter.getInstance().report(imageBeanList);
            }
        }
    }

    public final void checkView(ArrayList list, String viewPath, View view) {
        // Gone views and views with zero width or height are skipped with their whole subtree.
        // Invisible views are still checked. The positive size also keeps the area division in
        // checkDrawable away from zero.
        if (view != null && view.getVisibility() != View.GONE && view.getWidth() > 0 && view.getHeight() > 0) {
            Drawable background = view.getBackground();
            Drawable foreground = null;
            if (view instanceof ImageView) {
                foreground = ((ImageView) view).getDrawable();
            }

            this.checkDrawable(list, viewPath, view, background, true);
            this.checkDrawable(list, viewPath, view, foreground, false);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup.getChildCount() > 0) {
                    int i = 0;
                    int len = viewGroup.getChildCount();

                    while (i < len) {
                        View child = viewGroup.getChildAt(i);
                        if (child != null) {
                            // The child index makes the path unique among siblings of the same
                            // class, e.g. "android.widget.ImageView[2]".
                            String childType = child.getClass().getName() + '[' + i + ']';
                            String newViewPath = viewPath + ' ' + '\n' + ' ' + childType;
                            this.checkView(list, newViewPath, child);
                        }

                        ++i;
                    }
                }
            }
        }
    }

    @Override
    public final void onGlobalLayout() {
        // Debounce: each layout pass cancels the pending check and schedules a new one, so the
        // scan runs only after 1500 ms with no further layout.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1500L);
    }

    public final void checkDrawable(ArrayList list, String viewPath, View view, Drawable drawable, boolean isBackground) {
        Drawable finalDrawable = null;
        Bitmap bitmap = null;
        BitmapInfo bitmapInfo = null;
        if (view != null && drawable != null) {
            // Only a BitmapDrawable, or a StateListDrawable whose current state is a
            // BitmapDrawable, yields a bitmap; any other drawable type is ignored.
            if (!(drawable instanceof BitmapDrawable)) {
                if (drawable instanceof StateListDrawable) {
                    finalDrawable = drawable.getCurrent();
                    if (finalDrawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) finalDrawable).getBitmap();
                    }
                }
            } else {
                finalDrawable = drawable;
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                long bitmapAllocSize = bitmap.getAllocationByteCount();
                bitmapInfo = new BitmapInfo(bitmapWidth, bitmapHeight, bitmapAllocSize);
            }

            if (bitmapInfo != null) {
                int bitmapWidth = bitmapInfo.width;
                int bitmapHeight = bitmapInfo.height;
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                float threshold = 1.5F;// 超过设定阈值50%，触发报告
                // Either dimension is enough. Example: a 160x90 bitmap in a 100x100 view passes
                // because 160 > 150.
                if (bitmapWidth > viewWidth * threshold || bitmapHeight > viewHeight * threshold) {
                    String fullViewPath = viewPath + (isBackground ? "\n setBackground()" : "\n setImageXxx()");
                    String viewPath2 = fullViewPath;
                    String viewPageName = this.pageName;
                    String bitmapSize = bitmapInfo.width + "x" + bitmapInfo.height;
                    String viewSize = view.getWidth() + "x" + view.getHeight();
                    long bitmapAllocSize = bitmapInfo.allocationBytes;
                    double bitmapArea = bitmapInfo.width * bitmapInfo.height * 1.0D;
                    Object viewTag = view.getTag();
                    double viewArea = viewWidth * viewHeight * 1.0D;
                    // The last value is bitmap area over view area; for the 160x90 bitmap in a
                    // 100x100 view it is 14400 / 10000 = 1.44.
                    BigImageReportBean imageBean = new BigImageReportBean(viewPageName, viewPath2, bitmapSize, viewSize, bitmapAllocSize, (float) (bitmapArea / viewArea), viewTag);
                    String beanhashcode = imageBean.toString();
                    // Beans are compared by their string form, so the same view, size and page
                    // reported by any detector is added only once while it stays in the list.
                    if (!reportedHashes.isEmpty() && reportedHashes.contains(beanhashcode)) {
                        return;
                    }
                    list.add(imageBean);
                    reportedHashes.addFirst(beanhashcode);
                    // Adding at the front and trimming at the back evicts the oldest entry once
                    // the 201st arrives.
                    if (reportedHashes.size() > 200) {
                        reportedHashes.removeLast();
                    }

                }
            }
        }
    }

}
