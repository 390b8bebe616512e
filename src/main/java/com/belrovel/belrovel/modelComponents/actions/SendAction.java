package com.belrovel.belrovel.modelComponents.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * The SendAction class is used to represent a subtype of MinorAction.
 */
public class SendAction extends MinorAction {
    /**
     * This constructor is used to create a new SendAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     */
    public SendAction(int moveNumber, String moveType, String moveData){
        super(moveNumber, moveType, moveData);
    }

    /**
     * This getter method returns the words associated with the move.
     * @return The words associated with the move, or an empty list if there are none.
     */
    public List<String> getWords(){
        // Unlike EvaluationAction, words and explanations here are separate hyphen fields: word at
        // odd indexes and explanation at even ones after the player id.
        String[] workData = moveData.split("(?<!\\\\)-");
        List<String> words = new ArrayList<>();

        // Example: "1-cat-animal-sun-star" gives [cat, sun].
        for(int i=1;i<workData.length;i += 2){
            words.add(workData[i]);
        }
        return words;
    }

    /**
     * This getter method returns the explanations associated with the move.
     * @return The explanations associated with the move, or an empty list if there are none.
     */
    public List<String> getExplanations(){
        String[] workData = moveData.split("(?<!\\\\)-");
        List<String> explanations = new ArrayList<>();

        // With an odd count of pairs, a trailing word has no explanation, so this list can be one
        // shorter than getWords.
        for(int i=2;i<workData.length;i += 2){
            explanations.add(workData[i]);
        }
        return explanations;
    }

    /**
     * This getter method returns the words and explanations associated with the move in
     *  the order: [word1, explanation1, word2, explanation2, ...]
     * @return The words and explanations associated with the move.
     */
    public List<String> getWordsAndExplanations(){
        String[] workData = moveData.split("(?<!\\\\)-");
        List<String> wordsAndExplanations = new ArrayList<>();

        // Every field after the player id is returned in its stored order.
        for(int i=1;i<workData.length;i++){
            wordsAndExplanations.add(workData[i]);
        }
        return wordsAndExplanations;
    }

    /**
     * This method allows access to an identical copy of the SendAction.
     * @return A copy of the SendAction.
     */
    @Override
    public SendAction copy(){
        return new SendAction(moveNumber,moveType,moveData);
    }
}
