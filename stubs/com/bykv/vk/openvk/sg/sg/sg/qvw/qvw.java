package com.bykv.vk.openvk.sg.sg.sg.qvw;

/**
 * Stand-in for the ad SDK's media-resource type that app.filecache.ResourceStore takes; no
 * member is called.
 */
public class qvw {
}
