/*
 * A ListIterator over the List behind a map-based wrapper collection. Each operation first calls
 * validateIterator and then forwards to the underlying list iterator. add also updates the backing
 * multimap's modification count and reports when the collection gets its first element.
 */
package unnamed;

import java.util.List;
import java.util.ListIterator;

public final class WrappedListIterator extends AbstractIteratorWrapper implements ListIterator {
    public final AbstractMapBasedWrapper collection;

    public WrappedListIterator(AbstractMapBasedWrapper wrapper, int index) {
        // Starts the underlying iterator at index, so the first next() returns that element.
        super(wrapper, ((List) wrapper.delegate).listIterator(index), (byte) 0);
        this.collection = wrapper;
    }

    @Override
    public final void add(Object obj) {
        AbstractMapBasedWrapper wrapper = this.collection;
        // Emptiness is captured before the add, since afterwards the collection is never empty.
        boolean isEmpty = wrapper.isEmpty();
        validateIterator();
        ((ListIterator) this.iterator).add(obj);
        ((BackingMultimap) wrapper.map).modCount++;
        // Only the change from empty to one element calls onFirstElementAdded; e.g. adding to a
        // list of three just bumps the count.
        if (isEmpty) {
            wrapper.onFirstElementAdded();
        }
    }

    @Override
    public final boolean hasPrevious() {
        validateIterator();
        return ((ListIterator) this.iterator).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        validateIterator();
        return ((ListIterator) this.iterator).nextIndex();
    }

    @Override
    public final Object previous() {
        validateIterator();
        return ((ListIterator) this.iterator).previous();
    }

    @Override
    public final int previousIndex() {
        validateIterator();
        return ((ListIterator) this.iterator).previousIndex();
    }

    @Override
    public final void set(Object obj) {
        // The count is not bumped here, since replacing an element leaves the size unchanged.
        validateIterator();
        ((ListIterator) this.iterator).set(obj);
    }

    /**
     * Lets the superclass choose the underlying iterator instead of starting at a given index.
     */
    public WrappedListIterator(AbstractMapBasedWrapper wrapper) {
        super(wrapper, (byte) 0);
        this.collection = wrapper;
    }
}
