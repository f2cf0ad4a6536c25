// Stand-in for the platform's logger interface: writes to the console.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void error(Throwable e);

    void debug(String message, Object... args);

    boolean isInfoEnabled();

    boolean isDebugEnabled();
}
