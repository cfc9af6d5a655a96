package collection;

import java.util.Iterator;

/** Stand-in for AndroidX ArraySet's element iterator. */
public final class ReferenceIterator<E> implements Iterator<E> {
    /**
     * Unlike ArraySet's iterator, remove() throws UnsupportedOperationException here.
     */
    private final Iterator<E> elements;

    public ReferenceIterator(Iterator<E> elements) {
        this.elements = elements;
    }

    @Override
    public boolean hasNext() {
        return elements.hasNext();
    }

    @Override
    public E next() {
        return elements.next();
    }
}
