package com.belrovel.belrovel.modelComponents.actions;

import com.belrovel.belrovel.modelComponents.gameComponents.Play;

import java.util.ArrayList;
import java.util.List;

/**
 * The PlayAction class is used to represent a subtype of MajorAction.
 */
public class PlayAction extends MajorAction {

    /**
     * This constructor is used to create a new PlayAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public PlayAction(int moveNumber, String moveType, String moveData){
        super(moveNumber, moveType, moveData);
    }

    /**
     * This getter method returns the plays contained in the moveData.
     * @return A list of plays parsed from the moveData.
     */
    public List<Play> getPlays(){
        List<Play> plays = new ArrayList<Play>();
        // Field 0 is the player id; each later field is "number,number,text" separated by
        // unescaped commas.
        String[] workData = moveData.split("(?<!\\\\)-");
        String[] playData;
        for(int i=1;i<workData.length;i++){
            playData = workData[i].split("(?<!\\\\),");
            // A field with fewer than three parts, or non-numeric first two parts, throws here.
            // Example: "2-3,5,A" gives Play(3, 5, "A").
            plays.add(new Play(Integer.parseInt(playData[0]),Integer.parseInt(playData[1]),playData[2]));
        }
        return plays;
    }

    /**
     * This method allows access to an identical copy of the PlayAction.
     * @return A copy of the PlayAction.
     */
    @Override
    public PlayAction copy(){
        return new PlayAction(moveNumber,moveType,moveData);
    }
}
