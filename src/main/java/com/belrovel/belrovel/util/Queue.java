package com.belrovel.belrovel.util;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  The <tt>Queue</tt> class represents a first-in-first-out (FIFO)
 *  queue of generic items.
 *  It supports the usual <em>enqueue</em> and <em>dequeue</em>
 *  operations, along with methods for peeking at the top item,
 *  testing if the queue is empty, and iterating through
 *  the items in FIFO order.
 *
 *  This implementation uses a resizing circular array.
 *
 *  By default, a queue has capacity set at Integer.MAX_VALUE. This behavior can
 *  be changed by calling the appropriate constructor. When the size of a queue
 *  reaches its capacity and items are enqueued to it, queue items are dequeued
 *  until there is room for the newly enqueued item. Therefore, capacity can
 *  effectively be used to fix the maximum size of a queue.
 *
 *  @param <Item> the type of the items in the queue
 */
public class Queue<Item> implements Iterable<Item>, Serializable{

    /**
     * Changing this breaks reading queues serialized with the current value.
     */
    private static final long serialVersionUID = 3;
    private int size = 0; // number of elements in queue
    private int first = 0;     // head of queue
    private int last = 0;      // tail of queue
    /**
     * The most items kept. Enqueueing beyond it drops the oldest, so it must be at least 1.
     */
    private int limit;
    // circular buffer holding the items
    private Item[] items;

    // constructor
    public Queue(int limit, int size) {
        // size is only the starting array length, not an item count. The array grows and shrinks
        // as needed.
        items = (Item[]) new Object[size];
        this.limit = limit;
    }
    public Queue(int limit) {
    	this(limit, 2);
    }
    public Queue() {
        this(Integer.MAX_VALUE, 2);
    }


    /**
     * Returns true if this queue is empty.
     *
     * @return {@code true} if this queue is empty; {@code false} otherwise
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns the number of items in this queue.
     *
     * @return the number of items in this queue
     */
    public int size() {        
        return size;
    }
    
    public int limit() {
    	return limit;
    }
    
    /**
     * Reallocates underlying array to new size
     *
     * @param max  the number of elements
     */
    private void resize(int max) {
        // Items are copied in FIFO order to the front, so first becomes 0 and last equals size.
        // For example, length 4 with first 3 and size 4 doubles to 8, with the items in slots 0 to
        // 3.
        assert max >= size;
        Item[] temp = (Item[]) new Object[max];
        for (int i = 0; i < size; i++) {
            temp[i] = items[(first + i) % items.length];
        }
        items = temp;
        first = 0;
        last  = size;
    }

    /**
     * Adds the item to this queue, dequeuing the oldest item first if the limit is reached.
     *
     * @param item the item to add
     */
    public void enqueue(Item item) {
    	if(size == limit) {
    		// After one dequeue, size is below the limit, so the recursive call always takes the
    		// add branch.
    		dequeue();
    		enqueue(item);
    	} else {
    		// double size of array if necessary
    		if (size == items.length) {
    			resize(items.length * 2);
    		}

    		items[last++] = item;                       // add item
    		if (last == items.length) {
    			last = 0; // wrap-around
    		}
    		size++;
    	}
    }

    /**
     * Get item at index [0, size())
     *
     * @param index  the subscriptable index
     * @return the item
     */
    public Item get(int index) {
    	// When the queue is wrapped or full, the filled slots are those outside [last, first). For
    	// example, length 8, first 6, last 2 and index 3 give slot 1.
    	if(first >= last) {
			int i = (first + index) % items.length;
			if(i >= last && i < first) {
				throw new ArrayIndexOutOfBoundsException();
			}
			return items[i];
		} else {
			if(first + index >= last)
				throw new ArrayIndexOutOfBoundsException();
			return items[first + index];
		}
        
    }
    
    /**
     * Returns and removes the item least recently added to this queue.
     *
     * @return the item least recently added to this queue
     * @throws NoSuchElementException if this queue is empty
     */
    public Item dequeue() {
        if (isEmpty()) throw new NoSuchElementException("Queue underflow");
        Item item = items[first];
        items[first] = null;                            // to avoid loitering
        size--;
        first++;
        if (first == items.length) {
            first = 0;           // wrap-around
        }
        // shrink size of array if necessary
        if (size > 0  && size == items.length/4) resize(items.length/2); 
        return item;
    }
    
    /**
     * Removes by value, so equal items elsewhere in the queue go too.
     */
    public Item remove(int i) {
    	return remove(get(i));
    }

    /**
     * Every item equal to item is dropped, not only the first, and the last match is returned, or
     * null if none. The array is rebuilt exactly size long, so with no match it is full and last
     * wraps to 0.
     */
    public Item remove(Item item) {
    	if (size == 0) {
    		return null;
    	}
    	Item removed = null;
    	Item[] tmp = (Item[]) new Object[size];
    	int cnt = 0;
    	for (Item i : this) {
    		if (i.equals(item)) {
    			removed = i;
    		} else {
    			tmp[cnt++] = i;
    		}
    	}
    	items = tmp;
    	first = 0;
    	size = cnt;
    	last = size == items.length ? 0 : size;
    	// shrink size of array if necessary
    	if (size > 0  && size == items.length/4) resize(items.length/2); 
    	return removed;
    }

    /**
     * Returns (but does not remove) the item least recently added to this queue.
     *
     * @return the item least recently added to this queue
     * @throws NoSuchElementException if this queue is empty
     */
    public Item peek() {
        if (isEmpty()) throw new NoSuchElementException("Queue underflow");
        return items[first];
    }
    
    public Item peekLast() {
        if (isEmpty()) throw new NoSuchElementException("Queue underflow");
        // last is one past the tail, so when it is 0 the tail sits in the final slot.
        return (last - 1) < 0 ? (items[items.length - 1]) : (items[last-1]);
    }
    
    /**
     * The index counts from the head, matching get. Returns -1 when absent.
     */
    public int indexOf(Item item) {
    	for (int i = 0; i < size; i++) {
    		if (item.equals(items[(first + i) % items.length])) {
    			return i;
    		}
    	}
    	return -1;
    }

    /**
     * Returns an iterator that iterates over the items in this queue in FIFO order.
     *
     * @return an iterator that iterates over the items in this queue in FIFO order
     */
    public Iterator<Item> iterator()  {
        return new ArrayIterator();
    }

    // an iterator, doesn't implement remove() since it's optional
    private class ArrayIterator implements Iterator<Item> {
        private int i = 0;

        public boolean hasNext()  { 
        	return i < size; 
        }
        
        public void remove()      { 
        	throw new UnsupportedOperationException();  
        }

        public Item next() {
            if (!hasNext()) {
            	throw new NoSuchElementException();
            }
            Item item = items[(i + first) % items.length];
            i++;
            return item;
        }
    }
    
    public boolean contains(Item item) {
    	for (Item i : this) {
    		if (i.equals(item))
    			return true;
    	}
    	return false;
    }
}
