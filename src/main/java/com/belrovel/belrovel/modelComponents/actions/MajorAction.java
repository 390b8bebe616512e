package com.belrovel.belrovel.modelComponents.actions;

/**
 * The MajorAction class is used to represent a subtype of Action.
 */
public class MajorAction extends Action {

    /**
     * This constructor is used to create a new MajorAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public MajorAction(int moveNumber, String moveType, String moveData){
        // Adds no parsing of its own; only the player id is parsed by Action.
        super(moveNumber, moveType,moveData);
    }

    /**
     * This method allows access to an identical copy of the MajorAction.
     * @return A copy of the MajorAction.
     */
    @Override
    public MajorAction copy(){
        // Returns MajorAction so the copy keeps its runtime type.
        return new MajorAction(moveNumber,moveType,moveData);
    }
}
