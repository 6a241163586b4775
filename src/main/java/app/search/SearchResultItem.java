/*
 * Mutable record for one result row: the shown title, the tag put on the row view, and the count
 * that SearchResultsAdapter shows on the second line.
 */
package app.search;

import java.io.Serializable;

public final class SearchResultItem {
    public String title;
    public Serializable tag;
    public int count;
    public int sortOrder;
}
