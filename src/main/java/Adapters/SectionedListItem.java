package Adapters;

/**
 * One row of a SectionedListAdadpter: a section title, or an item with a title, a subtitle and the
 * id passed back when it is tapped.
 */
public class SectionedListItem {

    public final boolean isSection;
    public final String title;
    public final String subtitle;
    public final int id;

    /**
     * Instances are built only through CreateSection and CreateItem.
     */
    private SectionedListItem(boolean section, String t, String sub, int iid) {
        isSection = section;
        title = t;
        subtitle = sub;
        id = iid;
    }

    public static SectionedListItem CreateSection(String title) {
        // A section gets an empty subtitle and the id -1. isEnabled keeps it from being tapped.
        return new SectionedListItem(true, title, "", -1);
    }

    public static SectionedListItem CreateItem(String title, String subtitle, int id) {
        return new SectionedListItem(false, title, subtitle, id);
    }
}
