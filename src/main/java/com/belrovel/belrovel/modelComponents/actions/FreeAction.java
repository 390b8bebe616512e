package com.belrovel.belrovel.modelComponents.actions;

/**
 * The FreeAction class is used to represent a subtype of Action.
 */
public class FreeAction extends Action {

    /**
     * This constructor is used to create a new FreeAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public FreeAction(int moveNumber, String moveType, String moveData){
        // Adds no parsing of its own; only the player id is parsed by Action.
        super(moveNumber, moveType,moveData);
    }

    /**
     * This method allows access to an identical copy of the FreeAction.
     * @return A copy of the FreeAction.
     */
    @Override
    public FreeAction copy(){
        // Returns FreeAction so the copy keeps its runtime type.
        return new FreeAction(moveNumber,moveType,moveData);
    }
}
