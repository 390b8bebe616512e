package com.belrovel.belrovel.modelComponents.actions;

/**
 * The MinorAction class is used to represent a subtype of Action.
 */
public class MinorAction extends Action {
    /**
     * This constructor is used to create a new MinorAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public MinorAction(int moveNumber, String moveType, String moveData){
        // Inherits copy from Action, so copying a plain MinorAction yields an Action.
        super(moveNumber, moveType, moveData);
    }
}
