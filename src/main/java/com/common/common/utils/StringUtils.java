package com.common.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lenient conversions: a value that can't be read gives the default.
 */
public class StringUtils {

    public static int parseInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long parseLong(String value, long defValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static int getIntOrDefault(Object value, int defValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? defValue : parseInt(value.toString(), defValue);
    }

    public static String getStringOrDefault(Object value, String defValue) {
        return value == null ? defValue : value.toString();
    }

    public static String getString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static String objectToString(Object value) {
        return value == null ? null : value.toString();
    }

    public static String longToString(long value) {
        return String.valueOf(value);
    }

    public static String intToString(int value) {
        return String.valueOf(value);
    }

    /** The number in plain notation (no exponent, no trailing zeros). */
    public static String doubleToString(double value) {
        return new java.math.BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /** The number in the given DecimalFormat pattern; a blank pattern gives plain notation. */
    public static String doubleToString(double value, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return doubleToString(value);
        }
        return new java.text.DecimalFormat(pattern).format(value);
    }

    public static boolean toBooleanOrDefault(Object value, boolean defValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return defValue;
        }
        String s = value.toString().trim();
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return false;
        }
        return defValue;
    }

    /**
     * Today's date as yyyyMMdd in the device's time zone.
     */
    public static String getToday() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }

    public static long toLong(double value, long defValue) {
        return Double.isNaN(value) || Double.isInfinite(value) ? defValue : (long) value;
    }
}
