package js;

/**
 * Builds script calls from a started builder and two parts.
 */
public final class JsCode {
    private JsCode() {
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
