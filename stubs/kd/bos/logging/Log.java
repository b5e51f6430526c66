// Stand-in for the platform's logger interface.
package kd.bos.logging;

public interface Log {

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    /** An error with its stack trace. */
    default void error(Throwable throwable) {
        error(String.valueOf(throwable), throwable);
    }
}
