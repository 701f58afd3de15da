package com.valnetra.musicplayerpro.util;

/**
 * Logging entry points. All of them are currently no-ops.
 */
public class Logger {

    /**
     * All five methods discard their input, so calls cost nothing and log nothing.
     */
    public static void logWarning(String tag, String message) {
    }

    public static void logError(String tag, String message) {
    }

    public static void logInfo(String tag, String message) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logVerbose(String tag, String message) {
    }
}
