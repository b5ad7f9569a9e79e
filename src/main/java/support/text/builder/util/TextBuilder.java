/*
 * A single helper that starts a StringBuilder holding the given text.
 */
package support.text.builder.util;

public final class TextBuilder {
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
