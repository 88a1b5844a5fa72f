/*
 * Stand-in for the old collections package (com.sun.java.util.collections)
 * that Fifo and ThreadPool import; no registry serves it. It hands on to
 * java.util.
 */
package com.sun.java.util.collections;

/**
 * An iterator over a {@link LinkedList}.
 */
public interface Iterator extends java.util.Iterator {
}
