/*
 * Models the game board as rows of Field objects read from a map, plus the fields that got tiles
 * this turn and the start field. put and take change that active set and return the result of
 * evaluateWords. evaluateWords checks the placement through getOrientation and scores every word
 * it forms. A turn then moves through send, which marks active tiles PENDING, and then accepted,
 * declined or canceled. buildField, readObject and copy each link every field to the one above it
 * and the one to its left. getOrientation may reorder the active list, which evaluateWords reads
 * from its first element.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.modelComponents.IOHandler;
import com.belrovel.belrovel.modelComponents.enumerators.Bonus;
import com.belrovel.belrovel.modelComponents.enumerators.BonusState;
import com.belrovel.belrovel.modelComponents.enumerators.TileState;
import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PlayingField implements Serializable, Copyable {
    private static final long serialVersionUID = 2L;

    /**
     * Rows are indexed by y and cells by x, so get(x, y) reads fields.get(y).get(x); the row count
     * is also the word length that earns the +50 award.
     */
    private ArrayList<ArrayList<Field>> fields;

    /**
     * Fields holding tiles placed but not yet accepted; their order matters, because evaluateWords
     * starts from element 0 and getOrientation may sort the list in place.
     */
    private ArrayList<Field> activeFields;
    /**
     * Set by buildField from the "S" cell; its bonus state decides whether evaluateWords scores
     * anything at all.
     */
    private Field startField;

    public ArrayList<ArrayList<Field>> getFields() { return fields; }

    /**
     * Builds the board from the "default" map; the active list must exist before buildField runs,
     * and startField is filled in by it.
     */
    PlayingField(String[] tags) {
        this.fields = new ArrayList<>();

        this.activeFields = new ArrayList<>();

        buildField("default");
    }

    private PlayingField(ArrayList<ArrayList<Field>> fields, ArrayList<Field> activeFields,
                         Field startField) {
        this.fields = fields;
        this.activeFields = activeFields;
        this.startField = startField;
    }

    Field get(int x, int y) {
        return fields.get(y).get(x);
    }

    /**
     * A null tile empties the field, returns a PENDING bonus to UNSPENT and drops the field from
     * the active set; any other tile makes the field ACTIVE. Either way the whole placement is
     * scored again and that result is returned.
     */
    ArrayList<String> put(int x, int y, Tile tile) {
        Field curField = fields.get(y).get(x);
        if (tile == null) {
            curField.put(tile);
            curField.setTileState(TileState.EMPTY);

            if (curField.getBonusState() == BonusState.PENDING) curField.setBonusState(BonusState.UNSPENT);
            activeFields.remove(curField);
        } else {
            curField.put(tile);
            curField.setTileState(TileState.ACTIVE);
            activeFields.add(curField);
        }

        return evaluateWords();
    }

    /**
     * Only an ACTIVE field gives its tile back; fields that are EMPTY, PENDING or INACTIVE yield
     * null and stay as they are. Unlike put, this does not re-score.
     */
    Tile take(int x, int y) {
        Field f = this.get(x, y);
        Tile tile;
        if (f.getTileState() != TileState.ACTIVE) {
            tile = null;
        } else {
            f.setBonusState(BonusState.UNSPENT);
            f.setTileState(TileState.EMPTY);
            tile = f.take();

            activeFields.remove(f);
        }
        return tile;
    }


    /**
     * Returns each word's hex values followed by its point total as a string, with null between
     * words. For example, two words give [h1, h2, "3", null, h1, h3, "4"]. An illegal placement,
     * or a first scored word that misses an unspent start field, gives an empty list.
     */
    ArrayList<String> evaluateWords() {
        ArrayList<ArrayList<Field>> activeWords = new ArrayList<>();
        //Reset pending bonuses of the active fields to unspent, so this play can be checked anew
        for (Field f : activeFields) {
            if (f.getBonusState() == BonusState.PENDING) f.setBonusState(BonusState.UNSPENT);
        }

        Boolean vertical = getOrientation();
        ArrayList<String> output = new ArrayList<>();

        // An empty active list also lands here: MIN_VALUE - MAX_VALUE wraps to 1, so
        // getOrientation sees a 2 by 2 box and returns null before get(0) is reached.
        if (vertical == null) return output;

        // Words of one letter are dropped below, so a lone tile on an unspent start field is added
        // here as its own word; otherwise an opening move of one tile would score nothing.
        if (activeFields.size() == 1 && activeFields.get(0).getBonus() == Bonus.START && startField.getBonusState() != BonusState.SPENT) {
            ArrayList<Field> toAdd = new ArrayList<>();
            toAdd.add(activeFields.get(0));
            activeWords.add(toAdd);
        }

        //First the word along the orientation, then the crossing word of every active field;
        //each word longer than one letter is added to the active words
        if (vertical) {
            ArrayList<Field> toAdd = activeFields.get(0).topField().downWord();
            if(toAdd.size() > 1) activeWords.add(toAdd);
            for (Field f : activeFields) {
                toAdd = f.leftmostField().rightWord();
                if(toAdd.size() > 1 ) activeWords.add(toAdd);
            }
        } else {
            ArrayList<Field> toAdd = activeFields.get(0).leftmostField().rightWord();
            if(toAdd.size() > 1) activeWords.add(toAdd);
            for (Field f : activeFields) {
                toAdd = f.topField().downWord();
                if(toAdd.size() > 1 ) activeWords.add(toAdd);
            }
        }

        //Reset the bonus state of all the active fields to unspent before scoring
        for (Field field : activeFields) {
            field.setBonusState(BonusState.UNSPENT);
        }

        //Compute the point score for each active word. Determine which bonuses are spent on this turn
        int cnt = 0;
        for (ArrayList<Field> word : activeWords) {
            for (Field field : word) {
                //If the word covers the still unspent start field, mark the start as pending
                if ((startField.getBonusState() == BonusState.UNSPENT) && (startField == field)) {
                    startField.setBonusState(BonusState.PENDING);
                }
            }
            // The first word must have covered the start field unless that field was spent on an
            // earlier turn; if not, scoring stops and the empty list is returned.
            if ((startField.getBonusState() == BonusState.SPENT) || (startField.getBonusState() == BonusState.PENDING)) {
                ArrayList<String> wordHexes = new ArrayList<>();
                for (Field letter : word) {
                    wordHexes.add(letter.get().hexValue());
                }

                int multiplier; //multiplier from double/triple word bonuses
                int curPoints; //points without multiplier but from double/triple letters
                int amountLetters; //the amount of letters on word
                multiplier = 1;
                curPoints = 0;
                amountLetters = 0;

                // Bonuses apply only on fields not yet SPENT. For example, letters worth 1, 2 on
                // DL and 3 on DW give 1 + 4 + 3 = 8, times 2, which is 16. Previously accepted
                // fields are SPENT, so their bonuses are skipped.
                for (Field field : word) {
                    int tmpPoint = field.get().pointValue();
                    if (field.getBonusState() != BonusState.SPENT) {
                        switch (field.getBonus()) {
                            case DOUBLE_LETTER:
                                tmpPoint *= 2;
                                break;
                            case TRIPLE_LETTER:
                                tmpPoint *= 3;
                                break;
                            case DOUBLE_WORD:
                                multiplier *= 2;
                                break;
                            case TRIPLE_WORD:
                                multiplier *= 3;
                                break;
                            default:
                                break;
                        }
                        field.setBonusState(BonusState.PENDING);
                    }
                    curPoints += tmpPoint;
                    amountLetters++;
                }

                int points = curPoints * multiplier;

                // +30 award for using 7 tiles, counted on the first word only
                if (cnt == 0 && activeFields.size() == 7) {
                    points += 30;
                }

                // +50 award for a word as long as the board has rows
                if (amountLetters == fields.size()) {
                    points += 50;
                }

                // The null goes only between words, so a single word has no separator.
                if (output.size() > 0) {
                    output.add(null);
                }
                output.addAll(wordHexes);
                output.add("" + points);

                // Active fields stay PENDING rather than SPENT, so their bonuses still count in
                // the crossing words scored next. This also lets put, take and declined return
                // them to UNSPENT.
                for (Field field : activeFields) {
                    field.setBonusState(BonusState.PENDING);
                }
                cnt++;
            } else {
                output = new ArrayList<>();
                return output;
            }

        }
        return output;
    }

    /**
     * Marks every active tile PENDING; isPending reads this from the first active field.
     */
    void send() {
        for (Field f : activeFields) f.setTileState(TileState.PENDING);
    }

    /**
     * Commits the turn: tiles become INACTIVE and bonuses SPENT, so later scoring skips them.
     * Clearing the list starts the next turn with no active fields.
     */
    void accepted() {
        for (Field f : activeFields) {
            f.setTileState(TileState.INACTIVE);
            f.setBonusState(BonusState.SPENT);
        }
        activeFields.clear();
    }

    /**
     * Returns the tiles to ACTIVE with bonuses UNSPENT, so they can be taken back or scored again;
     * the active list is kept.
     */
    void declined() {
        for (Field f : activeFields) {
            f.setTileState(TileState.ACTIVE);
            f.setBonusState(BonusState.UNSPENT);
        }
    }

    /**
     * Only the tile state goes back to ACTIVE; the bonus states are left as they are.
     */
    void canceled() {
        for (Field f : activeFields) f.setTileState(TileState.ACTIVE);
    }


    /**
     * Removes the tile from the first active field through take, which also drops it from the
     * list, so repeated calls empty the board of this turn's tiles; returns null when none are
     * left.
     */
    Tile clearOneActive() {
        Tile tile;
        if (activeFields.size() < 1) tile = null;
        else {
            Field f = activeFields.get(0);
            tile = this.take(f.getX(), f.getY());
        }
        return tile;
    }

    /**
     * Map codes S, DL, TL, DW and TW pick the bonus, and any other code gives NONE. If several S
     * cells exist, the last one becomes startField; with none, startField stays null.
     */
    private void buildField(String level) {
        ArrayList<ArrayList<String>> toParse = IOHandler.loadMap(level);

        for (int h = 0; h < toParse.size(); h++) {
            fields.add(new ArrayList<>());

            for (int w = 0; w < toParse.get(h).size(); w++) {
                Field field;

                switch (toParse.get(h).get(w)) {
                    case "S":
                        field = new Field(w, h, Bonus.START);
                        startField = field;
                        break;
                    case "DL":
                        field = new Field(w, h, Bonus.DOUBLE_LETTER);
                        break;
                    case "TL":
                        field = new Field(w, h, Bonus.TRIPLE_LETTER);
                        break;
                    case "DW":
                        field = new Field(w, h, Bonus.DOUBLE_WORD);
                        break;
                    case "TW":
                        field = new Field(w, h, Bonus.TRIPLE_WORD);
                        break;
                    default:
                        field = new Field(w, h, Bonus.NONE);
                        break;
                }
                // Each row needs at least as many cells as the row it links to, or the lookup of
                // the field above throws IndexOutOfBoundsException.
                if (h != 0) {
                    field.setAbove(fields.get(h - 1).get(w));
                }
                if (w != 0) {
                    field.setLeft(fields.get(h).get(w - 1));
                }

                fields.get(h).add(field);
            }

        }
    }

    private Boolean getOrientation() {
        //null = illegal
        // true = vertical; false = horizontal

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;


        for (Field f : activeFields) {
            if (f.getX() < minX) minX = f.getX();
            if (f.getX() > maxX) maxX = f.getX();
            if (f.getY() < minY) minY = f.getY();
            if (f.getY() > maxY) maxY = f.getY();
        }
        // The bounding box of the active fields. For example, tiles at x = 3 and x = 5 in one row
        // give a width of 3 and a height of 1.
        int activeWidth = maxX - minX + 1;
        int activeHeight = maxY - minY + 1;

        Boolean orientation;
        if (activeWidth > 1 && activeHeight > 1) orientation = null;
        else {
            // A box wider than the tile count means gaps in a row. The placement is accepted as
            // horizontal only when hasJump finds that the row's word bridges them; the vertical
            // branch below works the same way.
            if (activeWidth > activeFields.size()) {
                ArrayList<Field> word = activeFields.get(0).leftmostField().rightWord();
                orientation = hasJump(word) ? false : null;
            } else {
                if (activeHeight > activeFields.size()) {
                    ArrayList<Field> word = activeFields.get(0).topField().downWord();
                    orientation = hasJump(word) ? true : null;
                } else {
                    // The tiles fill their box exactly. A single tile counts as vertical, and the
                    // list is sorted along the chosen axis.
                    boolean vertical = true;
                    if (activeWidth > activeHeight) vertical = false;

                    sortActiveFields(vertical);
                    orientation = vertical;
                }
            }
        }

        return orientation;
    }

    /**
     * Counts changes between active and non-active fields along the word; a change into an active
     * run adds one only after the first change out. For example, [active, old, active] gives 2
     * changes, and 2 / 2 = 1 > 0, so the result is true. All active tiles must also lie in that
     * word.
     */
    private boolean hasJump(ArrayList<Field> word) {
        boolean found = false;
        boolean isActive = activeFields.contains(word.get(0));
        int jumps = 0;
        int activeTiles = 0;

        for (Field f : word) {
            boolean fActive = activeFields.contains(f);
            if (!isActive && fActive) {
                isActive = true;
                if (jumps > 0) jumps ++;
            } else {
                if (isActive && !fActive) {
                    jumps ++;
                    isActive = false;
                }
            }
            if(fActive) activeTiles++;
        }

        return activeTiles == activeFields.size() && Math.floor (jumps / 2 ) > 0 ? true : found;

    }
    /*
     * Sorts the activeFields in accending order
     * Does so by using the bubblesort algorithm
     */
    private void sortActiveFields(boolean vertical) {
        int size = activeFields.size();
        if(size != 1) {
            for (int i = 0; i < size; i++) {

                boolean unsorted = true;
                int j = 1;

                while (unsorted) {
                    unsorted = false;

                    for (int k = 0; k < size - j; k++) {

                        // Orders the fields ascending by the value Field.get(vertical) returns,
                        // swapping neighbours until a pass makes no swap.
                        if (activeFields.get(k).get(vertical) > activeFields.get(k + 1).get(vertical)) {
                            Field temp = activeFields.get(k);
                            activeFields.set(k, activeFields.get(k + 1));
                            activeFields.set(k + 1, temp);
                            unsorted = true;
                        }
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Returns true if and only if the start field has a tile.
     *
     * @return true if the starting field contains a tile.
     */
     public boolean isStartUsed(){
         // An ACTIVE or PENDING tile on the start field counts as used, just as an INACTIVE one
         // does.
         return startField.getTileState() != TileState.EMPTY;
     }

    /**
     * Returns true if and only if the active fields are all next to another
     * field.
     *
     * @return true if the word is connected
     */
    public boolean isWordConnected(){
         // Each active field needs an active neighbour on one of its four sides. So one lone
         // active field yields false, and an empty set yields true.
         for(Field field:activeFields){
             boolean connected = false;
                 for(Field other:activeFields){
                     if(activeFields.contains(field.getLeft())) connected = true;
                     if(activeFields.contains(field.getRight())) connected = true;
                     if(activeFields.contains(field.getAbove())) connected = true;
                     if(activeFields.contains(field.getBelow())) connected = true;
                 }
                 if (!connected) return false;
        }
        return true;
     }
    /**
     * Returns true if and only if the activeFields are isolated.
     *
     * @return true if the word is isolated
     */
    public boolean isWordIsolated() {
        boolean output = true;
        for (Field f : activeFields) {
            // Only INACTIVE, meaning accepted, tiles count as contact; other tiles placed this
            // turn do not. The null checks cover neighbours missing at the board edge.
            if (f.getAbove() != null && f.getAbove().getTileState() == TileState.INACTIVE) {
                output = false;
                break;
            }
            if (f.getRight() != null && f.getRight().getTileState() == TileState.INACTIVE) {
                output = false;
                break;
            }
            if (f.getBelow() != null && f.getBelow().getTileState() == TileState.INACTIVE) {
                output = false;
                break;
            }
            if (f.getLeft() != null && f.getLeft().getTileState() == TileState.INACTIVE) {
                output = false;
                break;
            }
        }
        // The word is not isolated if it covers the start field.
        if (activeFields.contains(startField)) {
            output = false;
        }

        return output;
    }

    /**
     * Returns true if and only if the active fields form a legal orientation.
     *
     * @return true if the active fields lie in one line
     */
    public boolean isProperOrientation(){

        return getOrientation() != null;
    }

    public ArrayList<Tile> getActiveTiles(){
        // The tiles come in the current order of the active list, which getOrientation may have
        // sorted.
        ArrayList<Tile> output = new ArrayList<Tile>();
        for(Field f : activeFields) output.add(f.get());
        return output;
    }

    public ArrayList<Field> getActiveFields(){
        // clone is shallow: callers can reorder their list without touching this one, but they
        // hold the same Field objects.
        return (ArrayList<Field>) activeFields.clone();
    }

    public boolean isPending() {
        // Only the first active field is checked, since send sets the state of all of them; an
        // empty list is never pending.
        return !activeFields.isEmpty() ? activeFields.get(0).getTileState() == TileState.PENDING : false;
    }

    PlayingField() {
        // Delegates to the tagged constructor, which loads the "default" map.
        this(new String[]{"default"});
    }

    public String toString(){
        // One line per row, with each field's toString followed by a space.
        String s = "";
        for (int h = 0; h < this.fields.size(); h++) {
            for (int w = 0; w < this.fields.get(h).size(); w++) {
                s += this.fields.get(h).get(w).toString();
                s += " ";
            }
            s += "\n";
        }
        return s;
    }

    private void readObject(ObjectInputStream in) throws IOException {
        // Restores the fields, then relinks every field to the one above and the one to its left,
        // following the same rules as buildField.
        try {
            in.defaultReadObject();
        } catch (ClassNotFoundException e) { }

        for (int h = 0; h < fields.size(); h++) {
            for (int w = 0; w < fields.get(h).size(); w++) {
                Field field = fields.get(h).get(w);

                if (h != 0) {
                    field.setAbove(fields.get(h - 1).get(w));
                }
                if (w != 0) {
                    field.setLeft(fields.get(h).get(w - 1));
                }
            }
        }
    }

    @Override
    public PlayingField copy() {
        ArrayList<ArrayList<Field>> fields = (ArrayList) Copy.list(this.fields);
        // The relinking walks a fixed 15 by 15 grid, and the start is taken from row 7, column 7,
        // so the copy expects a board of that size with the start field there.
        for (int h = 0; h < 15; h++) {
            for (int w = 0; w < 15; w++) {
                Field field = fields.get(h).get(w);

                if (h != 0) {
                    field.setAbove(fields.get(h - 1).get(w));
                }
                if (w != 0) {
                    field.setLeft(fields.get(h).get(w - 1));
                }
            }
        }
        ArrayList<Field> activeFields = new ArrayList<>();
        for (Field f : this.activeFields) {
            activeFields.add(fields.get(f.getY()).get(f.getX()));
        }
        Field startField = fields.get(7).get(7);

        return new PlayingField(fields, activeFields, startField);
    }

}
