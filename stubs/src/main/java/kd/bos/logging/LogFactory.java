// Stand-in for the platform's log factory: hands out console loggers that fill "{}" placeholders.
package kd.bos.logging;

import java.io.PrintStream;

/**
 * Hands out console loggers that fill each "{}" in turn with the next argument; a leftover
 * Throwable argument gets its stack trace printed. Info and debug print only when system property
 * kd.log.debug is true.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new ConsoleLog(clazz.getSimpleName());
    }

    public static Log getLog(String name) {
        return new ConsoleLog(name);
    }

    private static final class ConsoleLog implements Log {
        private static final boolean DEBUG = Boolean.getBoolean("kd.log.debug");
        private final String name;

        ConsoleLog(String name) {
            this.name = name;
        }

        private void write(PrintStream out, String level, String message, Object... args) {
            StringBuilder text = new StringBuilder(String.valueOf(message));
            Throwable error = null;
            for (Object arg : args) {
                int at = text.indexOf("{}");
                if (at >= 0) {
                    text.replace(at, at + 2, String.valueOf(arg));
                } else if (arg instanceof Throwable) {
                    error = (Throwable) arg;
                }
            }
            out.println(level + " [" + name + "] " + text);
            if (error != null) {
                error.printStackTrace(out);
            }
        }

        @Override
        public void info(String message, Object... args) {
            if (DEBUG) {
                write(System.out, "INFO", message, args);
            }
        }

        @Override
        public void warn(String message, Object... args) {
            write(System.out, "WARN", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            write(System.err, "ERROR", message, args);
        }

        @Override
        public void error(Throwable e) {
            write(System.err, "ERROR", String.valueOf(e.getMessage()), e);
        }

        @Override
        public void debug(String message, Object... args) {
            if (DEBUG) {
                write(System.out, "DEBUG", message, args);
            }
        }

        @Override
        public boolean isInfoEnabled() {
            return DEBUG;
        }

        @Override
        public boolean isDebugEnabled() {
            return DEBUG;
        }
    }
}
