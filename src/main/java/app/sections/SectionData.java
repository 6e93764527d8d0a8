package app.sections;

/**
 * The parts a section holds.
 */
public final class SectionData {
    private SectionData() {
    }

    /** One entry of a section group. */
    public static final class Entry {
    }

    /** One item of a section. */
    public static final class Item {
    }
}
