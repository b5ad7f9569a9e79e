/*
 * A single helper that starts a StringBuilder holding the given text.
 */
package common.text.util.builder;

public final class TextBuilder {
    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
