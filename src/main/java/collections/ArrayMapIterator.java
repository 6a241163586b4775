/*
 * Walks the entries of an ArrayMap or an ArrayBackedSet by index: mode 0 yields keys, mode 1
 * values and mode 2 set elements. limit is taken from the container's count when the iterator is
 * built. Only this iterator's remove lowers limit, which keeps index and limit in step with the
 * shrinking array.
 */
package collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

import markers.IteratorMarker;

public final class ArrayMapIterator implements Iterator, IteratorMarker {
    public Object target;
	public int mode = 0;
    public int index = 0;
    /**
     * Set by next and cleared by remove, so remove is allowed at most once per element returned.
     */
    public boolean canRemove = false;
    public int limit;

    /**
     * Leaves target null and mode 0, and sets only limit.
     */
    public ArrayMapIterator(int limit) {
        this.limit = limit;
    }

    public ArrayMapIterator(ArrayMap map, int i) {
        this.limit = map.count;
        this.mode = i;
        switch (i) {
            case 1:
                this.target = map;
                return;
            default:
                this.target = map;
                return;
        }
    }

    public ArrayMapIterator(ArrayBackedSet set) {
        this.limit = set.count;
        this.mode = 2;
        this.target = set;
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.limit;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            // mode 0: keys, mode 1: values, mode 2: set elements
            Object element = this.mode != 0 ? this.mode != 1 ? ((ArrayBackedSet) this.target).elements[this.index] : ((ArrayMap) this.target).valueAt(this.index) : ((ArrayMap) this.target).keyAt(this.index);
            this.index++;
            this.canRemove = true;
            return element;
        }
		throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            // Steps back to the slot just returned, because removeAt shifts later entries down and
            // the next call must read the following element from that same slot. With limit 3 and
            // index 1 after one next, remove deletes slot 0 and leaves index 0 and limit 2.
            this.index--;
            switch (this.mode) {
                case 0:
                    ((ArrayMap) this.target).removeAt(this.index);
                    break;
                case 1:
                    ((ArrayMap) this.target).removeAt(this.index);
                    break;
                default:
                    ((ArrayBackedSet) this.target).removeAt(this.index);
                    break;
            }
            this.limit--;
            this.canRemove = false;
            return;
        }
		throw new IllegalStateException("Call next() before removing an element.");
    }
}
