/*
 * Log sink with debug, error, info and warning methods taking varargs.
 */
package app.log;

public interface LogPrinter {
    void d(String message, Object... args);

    void e(String message, Object... args);

    void i(String message, Object... args);

    void w(String message, Object... args);
}
