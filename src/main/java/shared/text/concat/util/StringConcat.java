/*
 * Helpers that start a StringBuilder from text or join text with an int; for example,
 * concat("Level ", 3) gives "Level 3".
 */
package shared.text.concat.util;

public final class StringConcat {
    public static StringBuilder startWith(String text) {
        return new StringBuilder(text);
    }

    public static String concat(String text, int number) {
        return text + number;
    }
}
