/*
 * Supplies the current version as a new VersionInfo built from the fixed parts 1, 0 and 6. A
 * lazily created shared instance is available under a lock, but the public constructor also allows
 * separate instances.
 */
package app.version2;

public class VersionProvider {
    private static final Object instanceLock = new Object();
    private static VersionProvider instance;

    public static VersionProvider getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new VersionProvider();
            }
        }

        return instance;
    }

    public VersionProvider() {
    }

    public VersionInfo currentVersion() {
        return new VersionInfo(
                Integer.parseInt("1"),
                Integer.parseInt("0"),
                Integer.parseInt("6"));
    }
}
