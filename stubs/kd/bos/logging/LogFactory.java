// Stand-in for the platform's log factory: writes to standard error, so that the host's standard
// output holds only its step lines. "{}" placeholders are filled in order; a trailing Throwable
// prints its stack trace. Debug lines show when the system property bos.log.debug is true.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            public void debug(String message, Object... args) {
                if (Boolean.getBoolean("bos.log.debug")) {
                    write("DEBUG", message, args);
                }
            }

            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object[] args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (arg instanceof Throwable || at < 0) {
                        continue;
                    }
                    text.replace(at, at + 2, String.valueOf(arg));
                }
                System.err.println(level + " " + name + " - " + text);
                if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
                    ((Throwable) args[args.length - 1]).printStackTrace();
                }
            }
        };
    }
}
