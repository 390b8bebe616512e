package com.belrovel.belrovel.modelComponents.actions;

import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The Action class is used to represent an action.
 */
public class Action implements Serializable, Copyable {
    /**
     * Fields are protected so subclasses can re-split moveData and extend parsedData, as
     * PokeAction does.
     */
    protected int moveNumber;
    protected String moveType;
    protected String moveData;
    protected ArrayList<String> parsedData;

    /**
     * This constructor is used to create a new Action object.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public Action(int moveNumber, String moveType, String moveData){
        this.moveType = moveType;
        this.moveData = moveData;
        this.moveNumber = moveNumber;

        parsedData = new ArrayList<>();

        // The split is on a hyphen not preceded by a backslash, so an escaped "\-" stays inside a
        // field. Example: "3-cat\-dog-x" splits into "3", "cat\-dog" and "x".
        String[] parsing = moveData.split("(?<!\\\\)-");
        // Only the first field, the player id, is stored here; subclasses append later fields. An
        // empty moveData still yields one empty element, but a null moveData throws.
        parsedData.add(parsing[0]);
    }

    // ==================================
    // ========== Getter methods ========
    // ==================================

    /**
     * This getter method returns the type of action.
     * @return The move type.
     */
    public String getMoveType(){return moveType;}

    /**
     * This getter method returns the data associated with the action.
     * @return The move data.
     */
    public String getMoveData(){return moveData;}

    /**
     * This getter method returns the id of the player associated with the action.
     * @return The id of the player, or -1 if it cannot be parsed.
     */
    public int getPlayerId(){
        int playerId;
        try {
            // A non-numeric first field, including an empty one, is reported as -1 rather than
            // thrown.
            playerId = Integer.parseInt(parsedData.get(0));
        } catch (NumberFormatException e) {
            System.out.println("moveData: " + moveData);
            playerId = -1;
        }
        return playerId;
    }

    /**
     * This getter method returns the number of the move.
     * @return the move number.
     */
    public int getMoveNumber(){return moveNumber;}

    // =====================================================
    // ========= Other methods==============================
    // =====================================================

    /**
     * This returns a copy of the Action's data as a map of strings.
     * @return Returns the Action's move number, move type and move data in a map.
     */
    public Map<String, String> toMap(){
        Map<String, String> output = new HashMap<>();
        // The move number is stored as text so every value in the map is a String.
        output.put("moveNumber",""+moveNumber);
        output.put("moveType",moveType);
        output.put("moveData",moveData);
        return output;
    }

    /**
     * This method allows access to an identical copy of the Action.
     * @return A copy of the Action.
     */
    @Override
    public Action copy(){
        // The copy re-parses moveData, so parsedData is rebuilt rather than shared with the
        // original.
        return new Action(moveNumber, moveType, moveData);
    }

    /**
     * This equals method allows an Action to be compared with an object and
     *  determines whether or not they have the same values.
     * @param o The object that this Action is being compared to.
     * @return Returns true if this Action is equal to the passed object.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean isEqual = false;

        if (o instanceof Action) {
            Action that = (Action) o;
            // parsedData is not compared because it is derived from moveData. Subclass type is not
            // checked, so a MinorAction can equal a PlayAction with the same values.
            isEqual = (this.moveType.equals(that.moveType))
                    && (this.moveData.equals(that.moveData))
                    && (this.moveNumber==that.moveNumber);
        }

        return isEqual;
    }



}
