/*
 * isValidInput rejects null, empty and all-whitespace text, while isNotEmpty rejects only null and
 * empty text.
 */
package hk.lanberel.ketradepro.marketinfo.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /** Whether the text holds more than blanks. */
    public static boolean isValidInput(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
