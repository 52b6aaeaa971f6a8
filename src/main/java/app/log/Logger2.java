/*
 * Static front for one shared LogPrinter. warn and debug read INSTANCE.delegate on each call and
 * drop the message while it is null, which is its initial state.
 */
package app.log;

public final class Logger2 {
    public static final Logger2 INSTANCE;
    public LogPrinter delegate;

    static {
        INSTANCE = new Logger2();
    }

    public static void warn(String message, Object... args) {
        LogPrinter printer = INSTANCE.delegate;
        if (printer != null) {
            printer.w(message, args);
        }
    }

    public static void debug(String message, Object... args) {
        LogPrinter printer = INSTANCE.delegate;
        if (printer != null) {
            printer.d(message, args);
        }
    }
}
