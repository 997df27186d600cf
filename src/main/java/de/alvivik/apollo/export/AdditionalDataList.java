package de.alvivik.apollo.export;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is used to attach additional data to a list
 */
public class AdditionalDataList implements List {

    /**
     * Keeps track of the list data
     */
    private List internalList = new LinkedList();

    /**
     * Adds an object with the given additional data to the list
     *
     * @return true if the object was added, false otherwise
     */
    public boolean add(Object aElement, Object aAdditionalData) {
        // Every entry of internalList is an ElementWrapper created here. The one-argument add, the
        // index add, addAll and set all throw, so the casts in get, getAdditionalData, indexOf and
        // the iterators can rely on this.
        return internalList.add(new ElementWrapper(aElement, aAdditionalData));
    }

    /**
     * Retrieves the additional data for the element at the given index
     *
     * @param aIndex index of the element
     * @return additional data of the corresponding element
     */
    public Object getAdditionalData(int aIndex) {
        // An index outside 0..size()-1 fails in internalList.get before the cast is reached.
        ElementWrapper elementWrapper = (ElementWrapper) internalList.get(aIndex);
        return elementWrapper.getAdditionalData();
    }

    /**
     * Not supported
     */
    public void add(int aIndex, Object aElement) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    public boolean add(Object arg0) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    public boolean addAll(Collection arg0) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported
     */
    public boolean addAll(int arg0, Collection arg1) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see java.util.List#clear()
     */
    public void clear() {
        internalList.clear();
    }

    /**
     * @see java.util.List#contains(java.lang.Object)
     */
    public boolean contains(Object aElement) {
        return indexOf(aElement) >= 0;
    }

    /**
     * @see java.util.List#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection aElement) {
        for (Iterator i = aElement.iterator(); i.hasNext();) {
            if (!contains(i.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @see java.util.List#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof List))
            return false;

        // Both lists' entries are compared as they are, in order and pairwise.
        ListIterator e1 = listIterator();
        ListIterator e2 = ((List) o).listIterator();
        while (e1.hasNext() && e2.hasNext()) {
            Object o1 = e1.next();
            Object o2 = e2.next();

            Object nextInList = o1;

            Object nextInOther = o2;
            if (!((nextInList == null ? nextInOther == null
                    : (nextInList.equals(nextInOther) == true)))) {
                return false;
            }
        }
        // True only when both iterators run out together, so lists of different length are never
        // equal.
        return !(e1.hasNext() || e2.hasNext());
    }

    /**
     * Retrieves the element with the given index
     *
     * @param arg0 index of the element
     * @return data for the element with the given index
     */
    public Object get(int arg0) {
        ElementWrapper elementWrapper = (ElementWrapper) internalList.get(arg0);
        return elementWrapper.getElement();
    }

    /**
     * @see java.util.List#hashCode()
     */
    public int hashCode() {
        // This uses the List.hashCode formula over the unwrapped elements, so it matches equals.
        // For elements "a" (hash 97) and null: 31*1+97 = 128, then 31*128+0 = 3968.
        int hashCode = 1;
        Iterator i = iterator();
        while (i.hasNext()) {
            Object nextInList = i.next();
            hashCode = (31 * hashCode)
                    + (nextInList == null ? 0 : nextInList.hashCode());
        }
        return hashCode;
    }

    /**
     * @see java.util.List#indexOf(java.lang.Object)
     */
    public int indexOf(Object o) {
        // A null argument is matched by identity. Any other argument is matched by calling its
        // equals with the stored element, which may be null.
        if (o == null) {
            for (int i = 0; i < internalList.size(); i++) {
                if (((ElementWrapper) internalList.get(i)).getElement() == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < internalList.size(); i++) {
                if (o.equals(((ElementWrapper) internalList.get(i)).getElement())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @see java.util.List#isEmpty()
     */
    public boolean isEmpty() {
        return internalList.isEmpty();
    }

    /**
     * @see java.util.List#iterator()
     */
    public Iterator iterator() {
        return listIterator();
    }

    /**
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object o) {
        // This is the same matching as indexOf, scanning from the end so the highest matching
        // index wins.
        if (o == null) {
            for (int i = internalList.size() - 1; i >= 0; i--) {
                if (((ElementWrapper) internalList.get(i)).getElement() == null) {
                    return i;
                }
            }
        } else {
            for (int i = internalList.size() - 1; i >= 0; i--) {
                if (o.equals(((ElementWrapper) internalList.get(i)).getElement())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * @see java.util.List#listIterator()
     */
    public ListIterator listIterator() {
        return listIterator(0);
    }

    /**
     * @see java.util.List#listIterator(int)
     */
    public ListIterator listIterator(int arg0) {
        return new ElementIterator(internalList.listIterator(arg0));
    }

    /**
     * @see java.util.List#remove(int)
     */
    public Object remove(int arg0) {
        return ((ElementWrapper) internalList.remove(arg0)).getElement();
    }

    /**
     * @see java.util.List#remove(java.lang.Object)
     */
    public boolean remove(Object arg0) {
        int index = indexOf(arg0);
        if ((index >= 0) && (index < internalList.size())) {
            // The removed element may be null, so a found match alone makes this true.
            remove(index);
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see java.util.List#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection arg0) {
        return removeIf(arg0::contains);
    }

    /**
     * @see java.util.List#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection arg0) {
        return removeIf(element -> !arg0.contains(element));
    }

    /**
     * Not supported
     */
    public Object set(int arg0, Object arg1) {
        throw new UnsupportedOperationException();
    }

    /**
     * @see java.util.List#size()
     */
    public int size() {
        return internalList.size();
    }

    /**
     * @see java.util.List#subList(int, int)
     */
    public List subList(int arg0, int arg1) {
        final List wrappers = internalList.subList(arg0, arg1);
        return new AbstractList() {
            public Object get(int index) {
                return ((ElementWrapper) wrappers.get(index)).getElement();
            }

            public int size() {
                return wrappers.size();
            }

            public Object remove(int index) {
                return ((ElementWrapper) wrappers.remove(index)).getElement();
            }
        };
    }

    /**
     * @see java.util.List#toArray()
     */
    public Object[] toArray() {
        // Fills the array with unwrapped elements, not wrappers.
        Object[] result = new Object[internalList.size()];
        for (int i = 0; i < size(); i++) {
            result[i] = get(i);
        }
        return result;
    }

    /**
     * @see java.util.List#toArray(java.lang.Object[])
     */
    public Object[] toArray(Object[] arg0) {
        // A too-small array is replaced by a new one of the same component type and exact size, so
        // the caller's array type is kept.
        if (arg0.length < internalList.size()) {
            arg0 = (Object[]) Array
                    .newInstance(
                            arg0.getClass().getComponentType(),
                            internalList.size());
        }
        for (int i = 0; i < internalList.size(); i++) {
            arg0[i] = get(i);
        }
        // When the array is longer than the list, only the slot right after the last element is
        // set to null. For size 2 into length 5, index 2 becomes null and indexes 3 and 4 are left
        // as they were.
        if (arg0.length > internalList.size()) {
            arg0[internalList.size()] = null;
        }
        return arg0;
    }

    /**
     * @see java.util.List#toString()
     */
    public String toString() {
        return Arrays.asList(toArray()).toString();
    }

    /**
     * A wrapper class that wraps an object and its additional
     * data
     */
    private static class ElementWrapper {

        private Object fElement;

        private Object fAdditionalData;

        /**
         * Both the element and its additional data may be null.
         */
        public ElementWrapper(Object element, Object additionalData) {
            super();
            this.fElement = element;
            this.fAdditionalData = additionalData;
        }

        public Object getElement() {
            return fElement;
        }

        public Object getAdditionalData() {
            return fAdditionalData;
        }
    }

    /**
     * A list iterator over the wrapped entries that yields their elements. Like the list, it
     * supports no set or add.
     */
    private static class ElementIterator implements ListIterator {

        private ListIterator fWrappers;

        public ElementIterator(ListIterator wrappers) {
            this.fWrappers = wrappers;
        }

        public boolean hasNext() {
            return fWrappers.hasNext();
        }

        public Object next() {
            return ((ElementWrapper) fWrappers.next()).getElement();
        }

        public boolean hasPrevious() {
            return fWrappers.hasPrevious();
        }

        public Object previous() {
            return ((ElementWrapper) fWrappers.previous()).getElement();
        }

        public int nextIndex() {
            return fWrappers.nextIndex();
        }

        public int previousIndex() {
            return fWrappers.previousIndex();
        }

        public void remove() {
            fWrappers.remove();
        }

        public void set(Object arg0) {
            throw new UnsupportedOperationException();
        }

        public void add(Object arg0) {
            throw new UnsupportedOperationException();
        }
    }
}
