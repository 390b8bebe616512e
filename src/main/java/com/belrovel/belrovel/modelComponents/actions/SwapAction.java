package com.belrovel.belrovel.modelComponents.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The SwapAction class is used to represent a subtype of MajorAction.
 */
public class SwapAction extends MajorAction {
    /**
     * This constructor is used to create a new SwapAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public SwapAction(int moveNumber, String moveType, String moveData){
        super(moveNumber, moveType, moveData);
    }

    /**
     * This getter method returns the number of tiles reported by the player.
     * @return The number of tiles reported to have been swapped
     */
    public int getAmountOfTilesToSwap(){
        // Field 1 is the count; it throws if it is missing or non-numeric.
        return Integer.parseInt(moveData.split("(?<!\\\\)-")[1]);
    }

    /**
     * This getter method returns the swap data reported in the moveData.
     * @return The data that was reported for the swap.
     */
    public List<String> getSwapData(){
        // This split uses a plain hyphen with no escape lookbehind, so an escaped "\-" in earlier
        // fields shifts the index compared with the other parsers. Field 2 is then split on
        // unescaped commas.
        String[] workData = moveData.split("-")[2].split("(?<!\\\\),");
        List<String> swapData = new ArrayList<>();
        for(String s:workData){swapData.add(s);}
        return swapData;
    }

    /**
     * This method allows access to an identical copy of the SwapAction.
     * @return A copy of the SwapAction.
     */
    @Override
    public SwapAction copy(){
        return new SwapAction(moveNumber,moveType,moveData);
    }
}
