package com.belrovel.belrovel.modelComponents.actions;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * The EvaluationAction class is used to represent a subtype of MinorAction.
 */
public class EvaluationAction extends MinorAction {
    /**
     * Only stored and reported; getWords and the other parsers ignore it.
     */
    boolean isEncoded =false;

    /**
     * This constructor is used to create a new EvaluationAction.
     * @param moveNumber The move number of the action.
     * @param moveType The type of action.
     * @param moveData The data associated with the action.
     * @param isEncoded This says if the moveData is encoded or not.
     */
    public EvaluationAction(int moveNumber, String moveType, String moveData, boolean isEncoded){
        super(moveNumber, moveType,moveData);
        this.isEncoded = isEncoded;
    }

    /**
     * This getter method returns whether or not moveData is encoded.
     * @return True or false: whether or not moveData is encoded.
     */
    public boolean isEncoded(){return isEncoded;}

    /**
     * This getter method returns the words contained in the moveData.
     * @return The words either proposed or challenged by the player.
     */
    public List<String> getWords(){
        // Field 0 is the player id; each later field holds "word,explanation" joined by an
        // unescaped comma.
        String[] workData = moveData.split("(?<!\\\\)-");
        List<String> words = new ArrayList<>();

        for(int i=1;i<workData.length;i++){
            // Element 0 is taken, so a field with no comma still yields its whole text as the
            // word.
            words.add(workData[i].split("(?<!\\\\),")[0]);
        }
        return words;
    }

    /**
     * This getter method returns the explanations contained in the moveData.
     * @return The explanations either proposed or challenged by the player.
     */
    public List<String> getExplanations(){
        String[] workData = moveData.split("(?<!\\\\)-");
        List<String> explanations = new ArrayList<>();

        for(int i=1;i<workData.length;i++){
            // A field without an unescaped comma throws ArrayIndexOutOfBoundsException here.
            explanations.add(workData[i].split("(?<!\\\\),")[1]);
        }
        return explanations;
    }

    /**
     * This getter method returns the words and explanations from an evaluation action's moveData,
     *  in the order: [word1, explanation1, word2, explanation2, ...]
     * @return The data either proposed or challenged by the player.
     */
    public List<String> getWordsAndExplanations(){
        String[] workData = moveData.split("(?<!\\\\)-");
        List<String> wordsAndExplanations = new ArrayList<>();

        String[] wordAndExplanation;
        for(int i=1;i<workData.length;i++){
            // Example: "4-cat,animal-sun,star" gives [cat, animal, sun, star].
            wordAndExplanation= workData[i].split("(?<!\\\\),");
            wordsAndExplanations.add(wordAndExplanation[0]);
            wordsAndExplanations.add(wordAndExplanation[1]);
        }
        return wordsAndExplanations;
    }

    /**
     * Decodes an encoded move type (Base64, so "JU..." stands for "%..."), as the downstream
     * handler needs the plain type.
     */
    public void decodeMoveType(){
        moveType = new String(Base64.decode(moveType, Base64.DEFAULT));
        isEncoded = false;
    }

    /**
     * This method allows access to an identical copy of the EvaluationAction.
     * @return A copy of the EvaluationAction.
     */
    @Override
    public EvaluationAction copy(){
        // isEncoded is passed along so the copy keeps the same flag.
        return new EvaluationAction(moveNumber,moveType,moveData,isEncoded);
    }

}
