/*
 * Presents the values of an ArrayMap as a live Collection. Each removal deletes the whole entry at
 * the matching index through removeAt, and add throws. Values may repeat, so lookups go through
 * indexOfValue and bulk removals scan every index.
 */
package collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class ArrayMapValues implements Collection {
	
    public final ArrayMap map;

    public ArrayMapValues(ArrayMap mapVar) {
        this.map = mapVar;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean remove(Object obj) {
        ArrayMap mapVar = this.map;
        // Removes a single entry, the one at the index indexOfValue reports, even if the value
        // appears more than once.
        int index = mapVar.indexOfValue(obj);
        if (index < 0) {
            return false;
        }
        mapVar.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        boolean z;
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        int i2 = i;
        int i3 = 0;
        loop0:
        while (true) {
            z = false;
            while (true) {
                // i2 tracks the shrinking count, and i3 steps back after a removal so the entry
                // shifted into the freed slot is checked next. For values [x, y, x] and a
                // collection holding x: slot 0 is removed, y now at slot 0 is kept, x now at slot
                // 1 is removed, and the loop ends with i2 at 1.
                if (i3 >= i2) {
                    break loop0;
                } else if (collection.contains(mapVar.valueAt(i3))) {
                    mapVar.removeAt(i3);
                    i2--;
                    z = true;
                    i3--;
                }
                i3++;
            }
        }
        return z;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean z;
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        int i2 = i;
        int i3 = 0;
        loop0:
        while (true) {
            z = false;
            while (true) {
                // Uses the same forward scan with step-back as removeAll, but removes entries
                // whose value the collection lacks, and returns true only if something was
                // removed.
                if (i3 >= i2) {
                    break loop0;
                } else if (!collection.contains(mapVar.valueAt(i3))) {
                    mapVar.removeAt(i3);
                    i2--;
                    z = true;
                    i3--;
                }
                i3++;
            }
        }
        return z;
    }

    @Override
    public final Iterator iterator() {
        return new ArrayMapIterator(this.map, 1);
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
        return this.map.indexOfValue(obj) >= 0;
    }

    @Override
    public final Object[] toArray() {
        ArrayMap mapVar = this.map;
        int i = mapVar.count;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = mapVar.valueAt(i2);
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
        // A new array of the argument's component type is created only when the given one is too
        // small, and spare room gets a null after the last value.
        if (objArr.length < i) {
            objArr2 = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        } else {
            objArr2 = objArr;
        }
        for (int i2 = 0; i2 < i; i2++) {
            objArr2[i2] = mapVar.valueAt(i2);
        }
        if (objArr2.length > i) {
            objArr2[i] = null;
        }
        return objArr2;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        // An empty collection yields true, and each element costs one indexOfValue lookup.
        for (Object element : collection) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }
}
