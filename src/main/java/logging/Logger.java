package logging;

import timber.log.Timber;

/**
 * Tagged logging over Timber: Logger.tag("Screen").debug("x = %s", x). tag and forTag are the
 * same; each call logs once under the tag through the planted Timber trees (nothing is printed
 * when no tree is planted). Messages are format strings, formatted with the args when there are
 * any. log(...) writes at debug level.
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public static Logger forTag(String tag) {
        return new Logger(tag);
    }

    public void debug(String message, Object... args) {
        Timber.tag(tag).d(message, args);
    }

    public void d(String message, Object... args) {
        Timber.tag(tag).d(message, args);
    }

    public void info(String message, Object... args) {
        Timber.tag(tag).i(message, args);
    }

    public void error(String message, Object... args) {
        Timber.tag(tag).e(message, args);
    }

    public void e(String message, Object... args) {
        Timber.tag(tag).e(message, args);
    }

    public void log(String message, Object... args) {
        Timber.tag(tag).d(message, args);
    }
}
