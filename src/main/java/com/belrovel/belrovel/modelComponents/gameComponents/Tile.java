/*
 * Holds a tile's hex code and point value; the code is compared with equals to find a tile in a
 * Tileset, and scoring reads the points.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;

public class Tile implements Serializable, Copyable {
    private static final long serialVersionUID = 1L;

    private String hexValue;
    private int pointValue;

    public Tile(String hexValue, int pointValue) {
        this.hexValue = hexValue;
        this.pointValue = pointValue;
    }

    public String hexValue() {
        return hexValue;
    }

    int pointValue() {
        return pointValue;
    }

    @Override
    public String toString() {
        String s = "";
        s+= hexValue;
        s+= "[";
        s+= pointValue;
        s+= "]";
        return s;
    }

    @Override
    public Tile copy() {
        return new Tile(hexValue, pointValue);
    }

}
