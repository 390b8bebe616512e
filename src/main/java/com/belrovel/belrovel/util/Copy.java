/*
 * Copies ArrayLists and HashMaps: Copyable items are replaced by their copy(), nested lists (and,
 * in maps, nested maps) are copied recursively, and everything else is shared. list and map call
 * each other for nesting, and listTest checks that copied items are new objects.
 */
package com.belrovel.belrovel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.junit.Test;

public class Copy {
    /**
     * Returns null when the argument is not an ArrayList, and an empty list for an empty one; a
     * HashMap element inside a list is shared, not copied, and null elements stay null.
     */
    public static Object list(Object listO) {
        ArrayList<Object> makingList = null;
        if (listO instanceof ArrayList<?>) {
            ArrayList<?> list = (ArrayList<?>) listO;
            makingList = new ArrayList<>();
            if (list.size() > 0) {
                for (Object elem : list) {
                    if (elem instanceof Copyable) {
                        makingList.add(((Copyable) elem).copy());
                    } else if (elem instanceof ArrayList) {
                        makingList.add(list(elem));
                    }  else {
                        makingList.add(elem);
                    }
                }
            }
        }
        return makingList;
    }

    @Test
    public void listTest() {
        ArrayList<TestClass> test = new ArrayList<>();
        test.add(new TestClass());
        test.add(new TestClass());
        test.add(new TestClass());
        test.add(new TestClass());
        test.add(null);
        test.add(new TestClass());
        test.add(new TestClass());
        // Index 4 holds null, which is added as it is, so it is compared for equality while the
        // six TestClass items must be different objects.
        ArrayList<TestClass> testCopy = (ArrayList<TestClass>) Copy.list(test);
        for (int i = 0; i < 7; i++) {
            if (i != 4) {
                Assert.assertNotSame(test.get(i), testCopy.get(i));
            } else {
                Assert.assertEquals(test.get(i), testCopy.get(i));
            }
        }
    }

    /**
     * Returns null for anything but a HashMap; keys and values are copied by the same rules, so a
     * Copyable key becomes a new key object in the result.
     */
    public static Object map(Object mapO) {
        HashMap makingMap = null;
        if (mapO instanceof HashMap<?, ?>) {
            HashMap<?, ?> map = (HashMap<?, ?>) mapO;
            makingMap = new HashMap<>();
            for (Map.Entry<?, ?> elem : map.entrySet()) {
                Object key = elem.getKey();
                if (key instanceof Copyable) {
                    key = ((Copyable) key).copy();
                } else if (key instanceof ArrayList) {
                    key = list(key);
                } else if (key instanceof HashMap) {
                    key = map(key);
                }
                Object value = elem.getValue();
                if (value instanceof Copyable) {
                    value = ((Copyable) value).copy();
                } else if (value instanceof ArrayList) {
                    value = list(value);
                } else if (value instanceof HashMap) {
                    value = map(value);
                }
                makingMap.put(key, value);
            }
        }
        return makingMap;
    }
}
