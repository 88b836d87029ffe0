/*
 * No-op logging hooks: every method takes no arguments and returns at once, flush included.
 */
package app.valtalio;

/**
 * The sender's log calls. Callers build their messages and drop them, so release builds log
 * nothing; the calls only mark where a log line would be.
 */
final class SenderLog {
    static void info() {
    }

    static void debug() {
    }

    static void warn() {
    }

    static void error() {
    }

    static void flush() {
    }
}
