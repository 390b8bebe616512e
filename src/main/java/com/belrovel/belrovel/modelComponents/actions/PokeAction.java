package com.belrovel.belrovel.modelComponents.actions;

/**
 * The PokeAction class is used to represent a subtype of FreeAction.
 */
public class PokeAction extends FreeAction {
    /**
     * This constructor is used to create a new PokeAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public PokeAction(int moveNumber, String moveType, String moveData){
        // Runs after Action has stored the player id at parsedData index 0.
        super(moveNumber, moveType, moveData);
        // Stores the poked id at index 1. moveData with no unescaped hyphen throws
        // ArrayIndexOutOfBoundsException, so the action cannot be built.
        this.parsedData.add(moveData.split("(?<!\\\\)-")[1]);
    }

    /**
     * This getter method returns the id of the player who was poked.
     * @return The id of the player that was poked.
     */
    public int getPokedId(){
        // Parsed on each call and throws NumberFormatException if the second field is not numeric.
        return Integer.parseInt(parsedData.get(1));
    }

    /**
     * This method allows access to an identical copy of the PokeAction.
     * @return A copy of the PokeAction.
     */
    @Override
    public PokeAction copy(){
        return new PokeAction(moveNumber,moveType,moveData);
    }
}
