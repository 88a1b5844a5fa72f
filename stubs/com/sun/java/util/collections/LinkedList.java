/*
 * Stand-in for the old collections package (com.sun.java.util.collections)
 * that Fifo and ThreadPool import; no registry serves it. It hands on to
 * java.util.LinkedList.
 */
package com.sun.java.util.collections;

/**
 * A linked list whose iterator is this package's {@link Iterator}.
 */
public class LinkedList extends java.util.LinkedList {

    /**
     * Returns an iterator over the list, oldest element first.
     */
    public Iterator iterator() {
	final java.util.Iterator iter = super.iterator();
	return new Iterator() {
		public boolean hasNext() {
		    return iter.hasNext();
		}

		public Object next() {
		    return iter.next();
		}

		public void remove() {
		    iter.remove();
		}
	    };
    }
}
