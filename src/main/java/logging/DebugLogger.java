package logging;

/**
 * The debug logger the settings hand out; this build logs nothing.
 */
public final class DebugLogger {
}
