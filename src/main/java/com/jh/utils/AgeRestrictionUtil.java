package com.jh.utils;

import com.common.common.utils.SharedPreferencesUtil;

/**
 * Whether the user is under the age the ads must treat as a child's (the age gate stores it).
 */
public class AgeRestrictionUtil {
    public static final String KEY_AGE_RESTRICTED = "AGE_RESTRICTED_USER";

    public static boolean isAgeRestrictedUser() {
        return SharedPreferencesUtil.getInstance().getBoolean(KEY_AGE_RESTRICTED, false);
    }

    public static boolean canReturnAge() {
        return true;
    }
}
