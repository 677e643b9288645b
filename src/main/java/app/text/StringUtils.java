package app.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Utility class for common string concatenation patterns.
 */
public class StringUtils {

    /**
     * Appends the view's exception label to StringBuilder and returns the string.
     */
    @NonNull
    public static String appendExceptionLabel(@NonNull RecyclerView view, @NonNull StringBuilder sb) {
        // The caller's builder is changed in place, and the label stays appended after this
        // returns.
        // RecyclerView.exceptionLabel() is package-private; this builds the same text from public calls.
        sb.append(" ").append(view).append(", adapter:").append(view.getAdapter())
                .append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext());
        return sb.toString();
    }

    /**
     * Returns (value - start) * end + outputStart.
     */
    public static float interpolate(float value, float start, float end, float outputStart) {
        // end acts as a multiplier: value 3, start 1, end 2 and outputStart 5 give (3 - 1) * 2 + 5
        // = 9.
        return (value - start) * end + outputStart;
    }

    /**
     * Concatenates text with an integer value.
     */
    @NonNull
    public static String concatWithInt(@NonNull String prefix, int value) {
        return prefix + value;
    }

    /**
     * Concatenates prefix, fragment, and suffix.
     */
    @NonNull
    public static String concatWithFragment(@NonNull String prefix, @Nullable Fragment fragment, @NonNull String suffix) {
        // A null fragment is written as the text null between prefix and suffix.
        return prefix + fragment + suffix;
    }

    /**
     * Concatenates two strings.
     */
    @NonNull
    public static String concatStrings(@NonNull String first, @NonNull String second) {
        return first + second;
    }

    /**
     * Concatenates three strings.
     */
    @NonNull
    public static String concatThreeStrings(@NonNull String first, @NonNull String second, @NonNull String third) {
        return first + second + third;
    }

    /**
     * Appends two strings to StringBuilder and returns the string.
     */
    @NonNull
    public static String appendStrings(@NonNull StringBuilder sb, @NonNull String first, @NonNull String second) {
        // Appends to the caller's builder, so repeated calls build up and the result includes any
        // earlier content.
        sb.append(first).append(second);
        return sb.toString();
    }

    /**
     * Creates a StringBuilder starting with the given string.
     */
    @NonNull
    public static StringBuilder newBuilderFrom(@NonNull String data) {
        return new StringBuilder().append(data);
    }

    /**
     * Creates a StringBuilder with prefix, integer and suffix.
     */
    @NonNull
    public static StringBuilder buildStringWithInt(@NonNull String prefix, int value, @NonNull String suffix) {
        // The int is appended as decimal text, for example prefix a, 7 and suffix b give a7b.
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * Creates a StringBuilder with two strings.
     */
    @NonNull
    public static StringBuilder buildPairString(@NonNull String first, @NonNull String second) {
        return new StringBuilder().append(first).append(second);
    }
}
