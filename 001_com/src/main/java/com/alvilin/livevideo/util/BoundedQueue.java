/*
 * Bounded FIFO list: when size reaches maxSize, enqueue first drops the oldest element. With
 * maxSize 3, adding a, b, c, d leaves b, c, d, and get(0) returns b.
 */
package com.alvilin.livevideo.util;

import java.util.LinkedList;

/**
 * 容量限制链表类
 */

public class BoundedQueue<E> {
    private int maxSize;
    private LinkedList<E> queue = new LinkedList<E>();

    public BoundedQueue(int size){
     	this.maxSize = size;
    }

    public void enqueue(E e) {
    	if (queue.size() >= maxSize) {
	     queue.poll();
        }
        queue.offer(e);
    }

    public E get(int location) {
        return queue.get(location);
    }

    public int size() {
         return queue.size();
    }
}
