/*
 * Static helpers for building strings, plus one that sets a view's background from a color
 * resource.
 */
package shared.util.text.format;

import android.content.Context;
import android.view.View;

public final class TextBuilder {
    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /**
     * No separator is added: withNumber("a", 12) gives "a12".
     */
    public static String withNumber(String text, int number) {
        return text + number;
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /**
     * Changes the builder passed in by appending text and then end, and returns the builder's
     * whole content as a String, not just the added part.
     */
    public static String appendToString(StringBuilder builder, String text, String end) {
        return builder.append(text).append(end).toString();
    }

    public static void setBackgroundColorRes(Context context, int colorRes, View view) {
        // The color resource is resolved through the context's resources on each call and set as a
        // solid background color.
        view.setBackgroundColor(context.getResources().getColor(colorRes));
    }
}
