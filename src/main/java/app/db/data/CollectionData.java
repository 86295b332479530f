/*
 * Holds a collection's row id, name and ordered sections as read from or written to the database.
 * The constructor without an id sets it to 0.
 */
package app.db.data;

import java.util.List;

/**
 * A named collection and its sections, in order.
 */
public class CollectionData {

    /*--- Fields ---*/

    public long id;
    public String name;
    public List<SectionData> sections;

    /*--- Constructor ---*/

    public CollectionData(long id, String name, List<SectionData> sections) {
        this.id = id;
        this.name = name;
        this.sections = sections;
    }

    public CollectionData(String name, List<SectionData> sections) {
        this(0, name, sections);
    }

}
