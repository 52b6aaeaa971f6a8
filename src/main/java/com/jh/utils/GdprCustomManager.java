package com.jh.utils;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * The GDPR choice of the game's own consent dialog, when it has one (0: none made).
 */
public class GdprCustomManager {
    private static final GdprCustomManager instance = new GdprCustomManager();

    public static GdprCustomManager getInstance() {
        return instance;
    }

    public int getGDPRCustom() {
        return SharedPreferencesUtil.getInstance().getInt("GDPR_CUSTOM", 0);
    }
}
