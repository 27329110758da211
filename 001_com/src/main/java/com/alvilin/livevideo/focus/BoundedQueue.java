/*
 * A first-in first-out list that, for a positive capacity, holds at most capacity items, index 0
 * being the oldest.
 */
package com.alvilin.livevideo.focus;

import java.util.LinkedList;

public final class BoundedQueue<E> {

    private int capacity;

    private LinkedList<E> items = new LinkedList<E>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * When full, the oldest item is dropped before appending.
     */
    public void add(E obj) {
        if (items.size() >= capacity) {
            items.poll();
        }
        items.offer(obj);
    }

    public E get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

}
