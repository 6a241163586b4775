/*
 * Wraps the array storage of ArrayMapBase in the Map interface and adds bulk key operations and
 * three view objects. entrySet, keySet and values each create their view on the first call and
 * cache it in a field. Later calls return that same object, which reads and writes this map
 * directly rather than a copy.
 */
package collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map on top of the array storage of {@link ArrayMapBase}, with lazily created
 * entry, key and value views.
 */
public class ArrayMap extends ArrayMapBase implements Map {
    public ArrayMapEntrySet entries;
    public ArrayMapKeySet keys;
    public ArrayMapValues values;

    /**
     * Starts with zero capacity, then takes every mapping of the given map through copyFrom.
     */
    public ArrayMap(ArrayMap map) {
        super(0);
        copyFrom(map);
    }

    /**
     * Stops at the first key the map lacks, so an empty collection yields true.
     */
    public final boolean containsAllKeys(Collection collection) {
        for (Object key : collection) {
            if (!super.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    public ArrayMap(int i) {
        super(i);
    }

    @Override
    public final Set entrySet() {
        ArrayMapEntrySet set = this.entries;
        if (set == null) {
            set = new ArrayMapEntrySet(this);
            this.entries = set;
        }
        return set;
    }

    @Override
    public final Set keySet() {
        ArrayMapKeySet o = this.keys;
        if (o == null) {
            o = new ArrayMapKeySet(this);
            this.keys = o;
        }
        return o;
    }

    @Override
    public final void putAll(Map map) {
        // Reserves room for the current count plus the incoming size before any put is made.
        int i = this.count;
        ensureCapacity(map.size() + i);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns true only when the count differs after every key has been removed, so keys that were
     * absent change nothing.
     */
    public final boolean removeAllKeys(Collection collection) {
        int i = this.count;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            super.remove(it.next());
        }
        if (i != this.count) {
            return true;
        }
        return false;
    }

    @Override
    public final Collection values() {
        ArrayMapValues o = this.values;
        if (o == null) {
            o = new ArrayMapValues(this);
            this.values = o;
        }
        return o;
    }
}
