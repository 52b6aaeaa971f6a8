package io.bidmachine;

/** Stand-in for the BidMachine SDK: a banner size in dp. */
public enum BannerAdSize {
    Banner(320, 50);

    private final int width;
    private final int height;

    BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
