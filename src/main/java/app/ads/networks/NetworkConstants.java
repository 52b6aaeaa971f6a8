/*
 * Mutable public static values shared across the networks package; the entries array starts empty.
 */
package app.ads.networks;

public class NetworkConstants {
    public static String[] entries = {};
    public static int primaryCode = 6;
    public static int secondaryCode = 4;
    public static int tertiaryCode = 7;
}
