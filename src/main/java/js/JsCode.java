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

    /**
     * Wraps a script in a function expression, for the runtime calls that take a callback.
     */
    public static String build(String script) {
        return "function () { " + script + " }";
    }
}
