package com.belrovel.belrovel.util;

/**
 * Use this for generic copying of ArrayLists
 */
public interface Copyable {

    /**
     * Copy.list and Copy.map call this for each element. It should return a new instance.
     */
    Copyable copy();
}
