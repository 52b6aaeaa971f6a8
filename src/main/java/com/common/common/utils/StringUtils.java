/*
 * Converts text and objects to numbers, booleans and strings, and formats doubles and today's
 * date. The parse methods trim the text and catch any failure, returning the default. The to*
 * methods use a Number's own value first and otherwise parse the object's text.
 */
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
            // A null value throws on trim, and the broad catch turns that into the default too. "
            // 42 " gives 42, while "4.2" gives defValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double parseDouble(String value, double defValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** The value's text, URL-encoded (UTF-8); "" for none. */
    public static String encode(Object value) {
        // Spaces become '+' and reserved characters are percent-encoded, so "a b&c" gives
        // "a+b%26c".
        return value == null ? "" : java.net.URLEncoder.encode(value.toString(), java.nio.charset.StandardCharsets.UTF_8);
    }

    public static long parseLong(String value, long defValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** The number a dimension text starts with ("14sp", "16.0dip"), 0 when there is none. */
    public static float parseDimension(String value) {
        // After optional leading spaces, the pattern takes an optional minus, digits, an optional
        // dot and at least one digit. "16.0dip" gives 16.0, " -.5em" gives -0.5, and "sp14" gives
        // 0.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\s*(-?[0-9]*\\.?[0-9]+)").matcher(value == null ? "" : value);
        return m.find() ? Float.parseFloat(m.group(1)) : 0;
    }

    public static int getIntOrDefault(Object value, int defValue) {
        if (value instanceof Number) {
            // intValue truncates a Number, so 3.9 gives 3, and a long beyond int range wraps. Any
            // other object goes through parseInt of its text, so the string "3.9" gives defValue.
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
        // Going through String.valueOf keeps the double's shortest decimal form: 1.50 gives "1.5",
        // 100.0 gives "100", and 1e20 gives twenty-one digits. NaN and infinity make the
        // BigDecimal constructor throw.
        return new java.math.BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /** The number in the given DecimalFormat pattern; a blank pattern gives plain notation. */
    public static String doubleToString(double value, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return doubleToString(value);
        }
        // DecimalFormat uses the default locale's symbols, so the decimal separator follows the
        // device locale.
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
        // After trimming, only "true" and "false" in any case and "1" and "0" are recognized. Text
        // such as "yes" or "2" gives defValue.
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
    public static float parseFloat(String value, float defValue) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean toBoolean(Object value) {
        return toBooleanOrDefault(value, false);
    }

    public static int toInt(Object value) {
        return getIntOrDefault(value, 0);
    }

    public static long toLong(Object value) {
        // Unlike toInt, a Number keeps its full long value. Null becomes "", which parseLong turns
        // into 0.
        return value instanceof Number ? ((Number) value).longValue() : parseLong(getString(value), 0L);
    }

    public static double toDouble(Object value) {
        try {
            // Double.parseDouble accepts "NaN" and "Infinity", so those come back as such. Other
            // unreadable text, including "" from null, gives 0.
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(getString(value).trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static float toFloat(Object value) {
        return value instanceof Number ? ((Number) value).floatValue() : parseFloat(getString(value), 0f);
    }

    public static String valueOf(Object value, String defValue) {
        return getStringOrDefault(value, defValue);
    }

    public static long toLong(double value, long defValue) {
        // A plain cast would turn NaN into 0 and infinities into the long extremes, so those give
        // defValue instead. Finite values truncate toward zero (2.9 gives 2), and values out of
        // long range clamp to its limits.
        return Double.isNaN(value) || Double.isInfinite(value) ? defValue : (long) value;
    }
}
