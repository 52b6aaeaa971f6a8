/*
 * Holds ten public configuration strings and one private one, each produced by XorDecoder from a
 * data array and a key array when the class initialises, plus a small timing and logging helper.
 * markStarted stores a start time per step name in a shared map, and markFinished removes that
 * entry to log the elapsed time, so the two calls pair up by the same name. Both are synchronized
 * because the map is a plain HashMap.
 */
package app.config2;

import codec.XorDecoder;
import com.common.common.utils.DebugLogger;

public class ConfigStrings {
    
    public static String configString1 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString2 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString3 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString4 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString5 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString6 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString7 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString8 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString9 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});
    public static String configString10 = XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    private static String configStringSecret = XorDecoder.xorDecode(new byte[]{}, new byte[]{});

    // Debug logging configuration
    private static boolean loggingEnabled = false;

    private static final java.util.Map<String, Long> startTimes = new java.util.HashMap<>();

    /** Marks the start of the step named by the given string. */
    public static synchronized void markStarted(String name) {
        startTimes.put(name, System.currentTimeMillis());
        logInfo(name + " start");
    }

    /** Marks the end of the step begun by markStarted and logs how long it took. */
    public static synchronized void markFinished(String name) {
        // Removing the entry lets a name be timed again. An unknown or already finished name
        // yields null, and the message then carries no duration; a start at 1000 ms and a finish
        // at 1250 ms logs in 250 ms.
        Long start = startTimes.remove(name);
        logInfo(name + " finished" + (start == null ? "" : " in " + (System.currentTimeMillis() - start) + " ms"));
    }

    public static void logInfo(String message) {
        if (loggingEnabled) {
            DebugLogger.getInstance().info(message);
        }
    }

    public static void logWarning(String message) {
        if (loggingEnabled) {
            DebugLogger.getInstance().warn(message);
        }
    }
}
