/*
 * Converts a VAST duration text into milliseconds, with trimmed input and fractional seconds
 * rounded.
 */
package tools;

/** Reads a VAST duration "HH:MM:SS" or "HH:MM:SS.mmm"; 0 for anything else. */
public final class DurationParser {
    private DurationParser() {
    }

    public static long toMillis(String duration) {
        if (duration == null) {
            return 0;
        }
        String[] parts = duration.trim().split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            long hours = Long.parseLong(parts[0]);
            long minutes = Long.parseLong(parts[1]);
            double seconds = Double.parseDouble(parts[2]);
            // Worked example: "00:01:30.5" gives (0 + 60) * 1000 + round(30500) = 90500.
            return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
