/*
 * Keeps the newest items up to a fixed capacity, evicting the oldest from the head when full.
 */
package com.solnonia.vtlib.util;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class BoundedQueue<T> {
    private final int capacity;
    private final ConcurrentLinkedQueue<T> queue;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
        this.queue = new ConcurrentLinkedQueue<>();
    }

    // Drops the oldest item once the queue is full
    public final synchronized void add(T item) {
        // Capacity 3 holding a, b, c: adding d polls a, leaving b, c, d.
        if (queue.size() == capacity) {
            queue.poll();
        }

        queue.add(item);
    }

    @Override
    public String toString() {
        String text = queue.toString();
        return text;
    }
}
