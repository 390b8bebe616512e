/*
 * Reads a tile set from four tab-separated lines: characters, counts, point values and hex codes.
 * Column i of each line becomes entry i of the parallel lists tiles, amount and characters.
 * TileBag reads the counts and tiles through getAmount(int), get(int) and size. Each get returns a
 * new Tile, so tiles drawn from the same entry are separate objects.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class Tileset implements Serializable, Copyable {
    private static final long serialVersionUID = 1L;

    /**
     * One Tile per column; get(int) hands out copies of these rather than the stored objects.
     */
    private ArrayList<Tile> tiles;
    private ArrayList<Integer> amount; //The index here is synchronized with the index of the tiles arrayList

    private ArrayList<String> characters;
    private String languageName;

    public String getLanguageName() {
        return languageName;
    }

    public ArrayList<Tile> getTiles() {
        return tiles;
    }

    public ArrayList<Integer> getAmount() {
        return amount;
    }

    public Tileset(InputStream languageFile, String language) {

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(languageFile));

            // The characters, counts and points lines need at least as many columns as the hex
            // codes line that drives the loop, or indexing throws ArrayIndexOutOfBoundsException.
            String[] character = in.readLine().split("\t");

            String[] tmp = in.readLine().split("\t");
            int[] amountCharacter = new int[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                // A count or point value that is not an integer throws NumberFormatException,
                // which the IOException handler below does not catch.
                amountCharacter[i] = Integer.parseInt(tmp[i]);
            }

            tmp = in.readLine().split("\t");
            int[] pointValues = new int[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                pointValues[i] = Integer.parseInt(tmp[i]);
            }

            String[] hexes = in.readLine().split("\t");

            tiles = new ArrayList<>();
            amount = new ArrayList<>();
            characters = new ArrayList<>();

            languageName = language;

            for (int i = 0; i < hexes.length; i++) {
                String hex = hexes[i];
                int value = pointValues[i];
                tiles.add(new Tile(hex, value));
                amount.add(amountCharacter[i]);
                characters.add(character[i]);
            }

            in.close();
        }catch(IOException e){
            System.err.println("LOADING LANGUAGES FUCKED UP");
            throw new RuntimeException(e);
        }
    }

    private Tileset(ArrayList<Tile> tiles, ArrayList<Integer> amount, String languageName, ArrayList<String> characters) {
        this.tiles = tiles;
        this.amount = amount;
        this.languageName = languageName;
        this.characters = characters;
    }


    Tile get(String hexCode){
        // A code with "&nbsp" gets a new 0-point tile; any other code not in the set gives index
        // -1 and get(int) throws.
        return hexCode.contains("&nbsp") ? new Tile(hexCode, 0) : get(getIndex(hexCode));
    }

    Tile get(int index){
        // Builds a new Tile from the stored entry; an index out of range, such as the -1 from
        // getIndex, throws IndexOutOfBoundsException.
        return new Tile(tiles.get(index).hexValue(), tiles.get(index).pointValue());
    }

    int getAmount(int index){
        return amount.get(index);
    }

    int size(){
        // The number of distinct tile types; TileBag loops over 0 to size - 1.
        return amount.size();
    }

    int getIndex(String hexcode){
        // Linear search by exact hex code; the first match wins, and -1 means no tile has that
        // code.
        for(int i = 0; i < tiles.size(); i ++){
            if(tiles.get(i).hexValue().equals(hexcode)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public Tileset copy() {
        // Copies each list through Copy.list and shares the language name.
        return new Tileset((ArrayList) Copy.list(tiles), (ArrayList) Copy.list(amount), languageName, (ArrayList) Copy.list(characters));
    }
}
