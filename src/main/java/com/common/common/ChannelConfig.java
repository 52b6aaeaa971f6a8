package com.common.common;

/**
 * Batch channels: a build id containing buildIdKeys[i] belongs to channelNames[i]. The build
 * defines none.
 */
public class ChannelConfig {
    public static String[] buildIdKeys = new String[0];
    public static String[] channelNames = new String[0];
}
