package com.applovin.sdk;

/** Stand-in for the AppLovin ad sizes, in dp. */
public final class AppLovinAdSize {
    /**
     * Only BANNER exists here; the real class has more.
     */
    public static final AppLovinAdSize BANNER = new AppLovinAdSize(320, 50);
    private final int width;
    private final int height;

    private AppLovinAdSize(int width, int height) {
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
