/*
 * Keeps the undrawn tiles of a game in a list shuffled with a seeded Random. It tracks how many
 * tiles have been drawn so copy can bring a fresh Random into the same state. Tiles come off the
 * front through pull and go back on the end through put.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class TileBag implements Serializable, Copyable {
    private static final long serialVersionUID = 1L;

    private int tilesDrawn;
    private int seed;
    private Random rnd;
    private ArrayList<Tile> tiles;

    /**
     * Fills the bag from the tileset's counts and shuffles it with a Random seeded by seed, so the
     * same seed gives the same order.
     */
    TileBag(Tileset language, int seed) {
        this.tilesDrawn = 0;
        this.seed = seed;
        this.rnd = new Random(this.seed);
        this.tiles = new ArrayList<>();
        populateBag(language, tilesDrawn);
    }

    TileBag(ArrayList<Tile> tiles, int seed, Random rnd, int tilesDrawn) {
        this.tiles = tiles;
        this.seed = seed;
        this.rnd = rnd;
        this.tilesDrawn = tilesDrawn;
    }
    public int getSeed() { return seed; }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }
    public int getTilesDrawn() {
        return tilesDrawn;
    }

    /**
     * Adds language.getAmount(i) separate Tile objects for each entry, shuffles, then drops
     * tilesDrawn tiles from the front. The constructor passes 0, so none are dropped there.
     */
    private void populateBag(Tileset language, int tilesDrawn) {

        for(int i = 0; i < language.size(); i ++){
            for(int j = 0; j < language.getAmount(i); j ++){
                tiles.add(language.get(i));
            }
        }

        shuffle();
        for (int i = 0; i < tilesDrawn; i++) {
            tiles.remove(0);
        }
    }

    /**
     * Swaps each position from the end down with a random index at or below it, taking one nextInt
     * per step: size - 1 calls for a full bag.
     */
    void shuffle() {
        for(int i = tiles.size() - 1; i > 0; i--){
            int index = rnd.nextInt(i + 1);

            Tile temp = tiles.get(index);
            tiles.set(index, tiles.get(i));
            tiles.set(i, temp);
        }
    }

    /**
     * Pulling uses no random numbers; an empty bag returns null and leaves tilesDrawn unchanged.
     */
    Tile pull() {
        Tile tile;
            if (tiles.size() == 0) tile = null;
            else {
                tilesDrawn ++;
                tile = tiles.remove(0);
            }
            return tile;

    }

    /**
     * Puts a tile back at the end of the bag, where it no longer counts as drawn.
     */
    void put(Tile tile) {
        tilesDrawn --;
        tiles.add(tile);
    }

    /**
     * Returns a new list holding the same Tile objects, so changing it leaves the bag as it is.
     */
    ArrayList<Tile> getBag(){
        ArrayList<Tile> copyBag = new ArrayList<>();
        for(Tile t: tiles)
            copyBag.add(t);
        return copyBag;

    }

    boolean isEmpty() {
        return tiles.isEmpty();
    }

    @Override
    public String toString() {
        String s = "TileBag: ";
        for(Tile t : tiles)
            s += t.toString() + " ";
        return s;
    }
    /**
     * Puts a fresh Random from the same seed into the state of the original by skipping the calls
     * made by the first shuffle of the full bag; pulls make none. E.g. 90 left and 10 drawn skips
     * 99.
     */
    @Override
    public TileBag copy() {
        Random clone = new Random(seed);
        int i = tiles.size() + tilesDrawn - 1;
        while(i > 0) {
            clone.nextInt();
            i--;
        }
        return new TileBag((ArrayList) Copy.list(tiles), seed, clone, tilesDrawn);
    }
}
