package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model

/**
 * Represents a VAST ad.
 *
 * @property vastAdTagUrl The URL of the VAST tag.
 * @property impressions List of impressions.
 * @property errorUrls List of error URLs.
 * @property creatives List of creatives.
 */
internal class VastAd(
    val vastAdTagUrl: String,
    val wrapper: Boolean?,
    val wrapperInfo: WrapperInfo?,
    val impressions: List<Impression>,
    val errorUrls: List<String>,
    val creatives: List<Creative>,
)
