/*
 * Immutable value holding a bitmap's pixel width, height and allocated byte count, built by
 * BigImageDetector.checkDrawable.
 */
package app.monitor;

public final class BitmapInfo {

    public final int width;
    public final int height;
    public final long allocationBytes;

    public BitmapInfo(int width, int height, long allocationBytes) {
        this.width = width;
        this.height = height;
        this.allocationBytes = allocationBytes;
    }
}
