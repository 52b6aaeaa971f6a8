/*
 * Immutable holder of a three-part version number. The parts are set once in the constructor, read
 * through accessors, and rendered by toString as, for example, VersionInfo{major=1, minor=0,
 * micro=6}.
 */
package app.version2;

/**
 * 版本信息数据类。
 */
public class VersionInfo {
    private final int major;
    private final int minor;
    private final int micro;

    public VersionInfo(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    public int major() {
        return major;
    }

    public int minor() {
        return minor;
    }

    public int micro() {
        return micro;
    }

    @Override
    public String toString() {
        return "VersionInfo{" +
                "major=" + major +
                ", minor=" + minor +
                ", micro=" + micro +
                '}';
    }
}
