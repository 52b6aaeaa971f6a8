package com.jh.configmanager;

/**
 * The ad config: the file it is read from.
 */
public class AdzConfigManager {
    public static final String ADZ_CONFIG_FILE = "adzconfig";
}
