/*
 * Presents the keys of an ArrayMap as a Set that reads and changes the map directly. Removals go
 * through the map's index-based removeAt and lookups through containsKey and indexOfKey. Adding
 * throws UnsupportedOperationException.
 */
package collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class ArrayMapKeySet implements Set {
	
    public final ArrayMap map;

    public ArrayMapKeySet(ArrayMap mapVar) {
        this.map = mapVar;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean remove(Object obj) {
        ArrayMap mapVar = this.map;
        // A negative index means the key is absent, so nothing is removed.
        int index = mapVar.indexOfKey(obj);
        if (index < 0) {
            return false;
        }
        mapVar.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean z;
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        // Walks from the last index downward so that removeAt shifting later entries never skips
        // an unvisited key. For keys [a, b, c] and a collection holding b: index 2 removes c,
        // index 1 keeps b and index 0 removes a, leaving [b] and returning true.
        int i2 = i - 1;
        loop0:
        while (true) {
            z = false;
            while (true) {
                if (i2 < 0) {
                    break loop0;
                } else if (!collection.contains(mapVar.keyAt(i2))) {
                    mapVar.removeAt(i2);
                    z = true;
                }
                i2--;
            }
        }
        if (i != mapVar.count) {
            z = true;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        int i2 = 0;
        // Sums key hash codes with null counted as 0, so the result does not depend on order and
        // fits the Set hashCode contract.
        for (int i3 = i - 1; i3 >= 0; i3--) {
            Object key = mapVar.keyAt(i3);
            i2 += key == null ? 0 : key.hashCode();
        }
        return i2;
    }

    @Override
    public final Iterator iterator() {
        return new ArrayMapIterator(this.map, 0);
    }

    @Override
    public final boolean add(Object obj) {
		throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
		throw new UnsupportedOperationException();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final Object[] toArray() {
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = mapVar.keyAt(i2);
        }
        return objArr;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final int size() {
        return this.map.count;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        Object[] objArr2;
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        // Allocates a new array of the argument's component type only when the given one is too
        // small.
        if (objArr.length < i) {
            objArr2 = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        } else {
            objArr2 = objArr;
        }
        for (int i2 = 0; i2 < i; i2++) {
            objArr2[i2] = mapVar.keyAt(i2);
        }
        // When the array has room left, the slot after the last key is set to null, as the
        // Collection contract asks.
        if (objArr2.length > i) {
            objArr2[i] = null;
        }
        return objArr2;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        ArrayMap mapVar = this.map;
        if (this == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                // The sets are equal when the sizes match and every element of the other set is a
                // key here. A NullPointerException or ClassCastException from a lookup makes the
                // answer false.
                if (mapVar.count == set.size() && mapVar.containsAllKeys(set)) {
                    return true;
                }
            } catch (NullPointerException | ClassCastException unused) {
            }
        }
        return false;
    }
}
