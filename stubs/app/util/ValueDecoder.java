package app.util;

/**
 * Stand-in for the app's decoder of its hidden values. It decodes nothing: it returns the system
 * property named by the value it is given, or "" when none is set. A run sets those properties.
 */
public final class ValueDecoder {

    public static String decode(String value) {
        return System.getProperty(value, "");
    }
}
