/*
 * Holds the version string in a public, non-final static field.
 */
package app.version;

public class VersionInfo {
    public static String version = "3.1.1";
}
