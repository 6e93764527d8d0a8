/*
 * Holds a section's header, title, grouped entries and items. toString returns the title, so the
 * section shows as its title wherever it is turned into text.
 */
package app.sections;

import java.util.ArrayList;
import java.util.List;

import app.headers.SectionHeader;

public final class Section {

    public SectionHeader header;
    public List<List<SectionData.Entry>> groups = new ArrayList<>();
    public List<SectionData.Item> items;
    public String title;

    public Section(SectionHeader header, ArrayList<List<SectionData.Entry>> groups, ArrayList<SectionData.Item> items, String title) {
        this.header = header;
        this.groups = groups;
        this.items = items;
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
