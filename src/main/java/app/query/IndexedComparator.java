package app.query;

import java.util.Comparator;

/**
 * Orders (name, value) pairs by name, then by value, as the query signature needs them.
 */
public final class IndexedComparator implements Comparator<String[]> {

    @Override
    public final int compare(String[] first, String[] second) {
        int byName = first[0].compareTo(second[0]);
        return byName != 0 ? byName : first[1].compareTo(second[1]);
    }
}
