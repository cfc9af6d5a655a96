package builders;

/** Stand-in for an outlined StringBuilder helper of the build tools. */
public final class StringUtils {
    public static String appendAndToString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
