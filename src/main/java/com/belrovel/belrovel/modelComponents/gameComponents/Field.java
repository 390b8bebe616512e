package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.modelComponents.enumerators.Bonus;
import com.belrovel.belrovel.modelComponents.enumerators.BonusState;
import com.belrovel.belrovel.modelComponents.enumerators.TileState;
import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * includes field informations about current state and bonus
 * a field has a tile state and a bonus state
 * Fields are linked to the fields above, below, left and right of them (if set)
 * A Field can hold a Tile
 *
 * @see Tile
 * @see Bonus
 * @see BonusState
 * @see TileState
 */
public class Field implements Serializable, Copyable {
    /**
     * Neighbour links are transient and not part of the serialized form. After deserialization,
     * whoever owns the board must link the fields again.
     */
    private static final long serialVersionUID = 2L;//serial version
    /**
     * field above, not serialized
     */
    private transient Field above = null;
    /**
     * field below, not serialized
     */
    private transient Field below = null;
    /**
     * field left, not serialized
     */
    private transient Field left = null;
    /**
     * field right, not serialized
     */
    private transient Field right = null;

    /**Tile on this field*/
    private Tile tile;

    /**
     * tileState on this field
     */
    private TileState tileState;

    /**
     * Bonus on this field
     */
    private Bonus bonus;
    /**
     * bonus state (spent, unspent etc)
     */
    private BonusState bonusState;

    /**
     * x position of this field
     */
    private int x;

    /**
     * y position of this field
     */
    private int y;


    /**
     * construct a field with a bonus (cannot be changed) x and y position
     * @param x
     * @param y
     * @param bonus
     */
    public Field( int x, int y, Bonus bonus) {
        // A new field starts with no tile, tile state EMPTY and an unspent bonus. The bonus itself
        // never changes afterwards.
        this.tile = null;
        this.tileState = TileState.EMPTY;
        this.bonus = bonus;
        this.bonusState = BonusState.UNSPENT;
        this.x = x;
        this.y = y;
    }

    /**
     * only used in copy
     * create field with state + tile stated
     * @param tile
     * @param x
     * @param y
     * @param bonus
     * @param tileState
     * @param bonusState
     */
    private Field(Tile tile, int x, int y, Bonus bonus, TileState tileState, BonusState bonusState) {
        // Takes the tile as given. copy() is the only caller and passes a tile that is already
        // copied.
        this.tile = tile;
        this.tileState = tileState;
        this.bonus = bonus;
        this.bonusState = bonusState;
        this.x = x;
        this.y = y;
    }

    /**
     * returns the Tile on of this field
     *
     * @return Tile on the field
     */
    public Tile get() {
        return tile;
    }

    /**
     * get x or y position of this field
     * @param y true if y position should be returned/ false for x position
     * @return position
     */
    public int get(boolean y){
        // true returns y and false returns x. For example, a field at (3, 7) gives 7 for get(true)
        // and 3 for get(false).
        return y? this.y : x;
    }

    /**
     * removes the Tile from this field, resets the bonus and tile state and returns the Tile
     *
     * @return removed Tile
     */
    public Tile take() {
        Tile t = this.tile;
        this.tile = null;
        // Removing the tile also resets the bonus to UNSPENT and the state to EMPTY, so the bonus
        // can be used again by the next tile placed here.
        this.bonusState = BonusState.UNSPENT;
        this.tileState = TileState.EMPTY;
        return t;
    }

    /**
     * sets the Tile on this field
     *
     * @param tile Tile to be placed on the Field
     */
    public void put(Tile tile) {
        // Only sets the tile. Tile state and bonus state are left as they are and must be set by
        // the caller.
        this.tile = tile;
    }

    /**
     * Bonus on this fiel
     * @return bonus
     */
    public Bonus getBonus(){
        return this.bonus;
    }

    /**
     * check Bonus state
     * @return bonus state
     */
    public BonusState getBonusState(){
        return this.bonusState;
    }

    /**
     * set bonusState
     * @param state
     */
    public void setBonusState(BonusState state){
        bonusState = state;
    }

    /**
     * check TileStATE
     * @return tile state
     */
    public TileState getTileState() {
        return this.tileState;
    }

    /**
     * set tileState
     * @param tileState
     */
    public void setTileState(TileState tileState) {
        this.tileState = tileState;
    }

    /**
     * x position
     * @return x
     */
    public int getX() {
        return this.x;
    }

    /**
     * y position
     * @return y
     */
    public int getY() {
        return this.y;
    }

    @Override
    public String toString() {
        String s = "";
        s += "(";
        s += this.tileState;
        s += " ";
        s += this.tile;
        s += " ";
        s += this.bonus;
        return s + ")";
    }

    /**
     * sets above of this field and this field as below of it
     *
     * @param field Field above
     */
    public void setAbove(Field field) {
        // The field must not be null, because the back link is set on it straight away. Only
        // vertical links are set from this side.
        this.above = field;
        // Keeps the two links in step: this field becomes the field below the given one.
        above.setBelow(this);
    }

    /**
     * sets below of this field
     *
     * @param field Field below
     */
    public void setBelow(Field field) {
        // One-way: the given field's above link is not changed.
        this.below = field;
    }

    /**
     * sets left of this field and this field as right of it
     *
     * @param field Field to the Left
     *        old left is overwritten
     */
    public void setLeft(Field field) {
        // The field must not be null. It also becomes linked back, with this field as its right
        // neighbour.
        this.left = field;
        this.left.setRight(this);
    }

    /**
     * sets right of this field
     *
     * @param field Field to the Right
     */
    public void setRight(Field field) {
        // One-way: the given field's left link is not changed.
        this.right = field;
    }

    /**
     * topmost field above in this word (if word direction is vertical)
     *
     * @return topmost Field above
     */
    public Field topField() {
        // Walks up while the field above holds a tile. An empty field or the board edge stops the
        // walk, so a field with no tiled neighbour returns itself.
        return (this.above != null && this.above.get() != null) ? this.above.topField() : this;
    }

    /**
     * leftmost field left in the word (if word direction is horizontal)
     * @return leftmost Field
     */
    public Field leftmostField() {
        // Same as topField, but walking left. An empty field or a null link ends the word.
        return (this.left != null && this.left.get() != null)  ? this.left.leftmostField() : this;
    }

    /**
     * creates a word from top Field until bottom field
     * vertical word
     *
     * @return inner Word of the Game (adjacent Fields)
     */
    public ArrayList<Field> downWord() {
        // This field is always included, even if it holds no tile. Fields below are added only
        // while they hold tiles.
        ArrayList<Field> word = new ArrayList<>();
        word.add(this);
        if (this.below != null && this.below.get()!=null) {
            // Called on topField(), this collects the whole vertical word. For example, tiles at
            // rows 2 to 4 give three fields, with the empty row 5 excluded.
            this.below.downWord(word);
        }
        return word;
    }

    /**
     * extracts the word from top Field to bottom
     *
     * @param word Word to be filled
     */
    public void downWord(ArrayList<Field> word) {
        // Adds to the given list in top-to-bottom order. Recursion depth grows with word length,
        // which stays within the board height.
        word.add(this);
        if (this.below != null && this.below.get()!=null) {
            this.below.downWord(word);
        }
    }

    /**
     * creates a word from left Field until right field of word
     * horizontal word
     *
     * @return inner Word of the Game (adjacent Fields)
     */
    public ArrayList<Field> rightWord() {
        ArrayList<Field> word = new ArrayList<>();
        // This field is always included. Fields to the right are added only while they hold tiles.
        word.add(this);
        if (this.right != null && this.right.get()!=null) {
            // Called on leftmostField(), this gives the full horizontal word in left-to-right
            // order.
            this.right.rightWord(word);
        }
        return word;
    }


    /**
     * Extracts a word from the left starting with this Field
     *
     * @param word Word to be filled
     */
    public void rightWord(ArrayList<Field> word) {
        // Adds to the given list. Recursion stops at the first empty field or a null right link.
        word.add(this);
        if (this.right != null && this.right.get()!=null) {
            this.right.rightWord(word);
        }
    }

    /**
     * gets Right Field
     * @return rightward field or null
     */
    public Field getRight() {
        return this.right;
    }

    /**
     * gets Above Field
     * @return field above or null
     */
    public Field getAbove() {
        return this.above;
    }

    /**
     * gets Below Field
     * @return field below or null
     */
    public Field getBelow() {
        return this.below;
    }

    /**
     * gets left Field
     * @return leftward field or null
     */
    public Field getLeft() {
        return this.left;
    }

    /**
     * copy of this field with a copied tile and the same states; adjacent fields are not linked
     * @return copy of field
     */
    @Override
    public Field copy() {
        // A null tile stays null, so copying a field with no tile does not fail.
        Tile tile;
        if(this.tile!= null){
            tile = this.tile.copy();
        }else{
            tile = null;
        }
        // Bonus and states are enums and are shared. Neighbour links are left null, so the caller
        // must link the copied fields again.
        return new Field(tile, this.x , this.y, bonus, tileState, bonusState);
    }
}
