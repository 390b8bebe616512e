package com.belrovel.belrovel.modelComponents.gameComponents;

/**
 * One tile of a play: the board position and the hex of the letter laid there.
 */
public class Play {
    private final int x;
    private final int y;
    private final String hex;

    /**
     * All fields are final, so a Play cannot change once made; hex is stored as given, unchecked.
     */
    public Play(int x, int y, String hex) {
        this.x = x;
        this.y = y;
        this.hex = hex;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public String getHex() {
        return hex;
    }
}
