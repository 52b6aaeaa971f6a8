package com.bykv.vk.openvk.sg.sg.sg.qvw;

/**
 * Stand-in for the ad SDK's player-info type that app.video.PlaybackState passes on; no member is
 * called.
 */
public class hLYnk {
}
