package com.moloco.sdk.internal

/**
 * Specifies the desired banner size.
 *
 * @property width The width of the banner.
 * @property height The height of the banner.
 */
sealed class BannerSize(open val width: Int, open val height: Int) {

    /**
     * 300x250
     */
    object MediumRectangle : BannerSize(300, 250)

    /**
     * 320x50
     */
    object Banner : BannerSize(320, 50)

    /**
     * 728x90
     */
    object Leaderboard : BannerSize(728, 90)
}
