/*
 * Copyable whose copy always returns a new, separate instance for tests.
 */
package com.belrovel.belrovel.util;

public class TestClass implements Copyable {
    @Override
    public TestClass copy() {
        return new TestClass();
    }
}
