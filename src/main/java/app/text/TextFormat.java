/*
 * Joins three strings in order; a null part appears as "null".
 */
package app.text;

/** Joins the parts of a dialog text. */
public final class TextFormat {
    public static String format(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }
}
