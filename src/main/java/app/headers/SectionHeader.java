package app.headers;

/**
 * The header of a section.
 */
public final class SectionHeader {
}
