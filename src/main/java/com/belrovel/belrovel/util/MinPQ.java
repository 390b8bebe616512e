package com.belrovel.belrovel.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * A min priority queue of items with double priorities, kept as a binary heap.
 * Items of equal priority come out in the order they were inserted.
 *
 * @param <Key> the type of the items in the queue
 */
public class MinPQ<Key> implements Serializable {

    private static final long serialVersionUID = 1;
    private final ArrayList<Entry<Key>> heap = new ArrayList<>();
    /**
     * Counts every insert and never goes down; it fixes each entry's place among equal priorities.
     */
    private long inserted = 0;

    private static class Entry<Key> implements Serializable {
        private static final long serialVersionUID = 1;
        final Key item;
        final double priority;
        final long order;

        Entry(Key item, double priority, long order) {
            this.item = item;
            this.priority = priority;
            this.order = order;
        }

        boolean before(Entry<Key> other) {
            // Ties fall back to insertion order, so equal priorities leave first in, first out. A
            // NaN priority compares false both ways.
            return priority < other.priority || (priority == other.priority && order < other.order);
        }
    }

    public boolean isEmpty() {
        return heap.isEmpty();
    }

    public void insert(Key item, double priority) {
        heap.add(new Entry<>(item, priority, inserted++));
        int k = heap.size() - 1;
        // Sift up. The parent of k is (k - 1) / 2, e.g. 5 and 6 both have parent 2.
        while (k > 0 && heap.get(k).before(heap.get((k - 1) / 2))) {
            swap(k, (k - 1) / 2);
            k = (k - 1) / 2;
        }
    }

    /**
     * Returns the item with the lowest priority without removing it.
     */
    public Key min() {
        if (isEmpty()) throw new NoSuchElementException("Priority queue underflow");
        return heap.get(0).item;
    }

    /**
     * Removes and returns the item with the lowest priority.
     */
    public Key delMin() {
        Key min = min();
        // Moving the last entry to the root and dropping the tail keeps the list contiguous; with
        // one entry it swaps with itself.
        swap(0, heap.size() - 1);
        heap.remove(heap.size() - 1);
        int k = 0;
        while (2 * k + 1 < heap.size()) {
            int j = 2 * k + 1;
            // Children of k are 2k + 1 and 2k + 2; take whichever comes first.
            if (j + 1 < heap.size() && heap.get(j + 1).before(heap.get(j))) j++;
            if (!heap.get(j).before(heap.get(k))) break;
            swap(k, j);
            k = j;
        }
        return min;
    }

    /**
     * Returns an independent queue holding the same items with the same priorities.
     */
    public MinPQ<Key> copy() {
        MinPQ<Key> copy = new MinPQ<>();
        // The entries are shared, but their fields are final, so later inserts or removals in one
        // queue never reach the other. The items themselves are shared.
        copy.heap.addAll(heap);
        copy.inserted = inserted;
        return copy;
    }

    private void swap(int i, int j) {
        Entry<Key> tmp = heap.get(i);
        heap.set(i, heap.get(j));
        heap.set(j, tmp);
    }
}
