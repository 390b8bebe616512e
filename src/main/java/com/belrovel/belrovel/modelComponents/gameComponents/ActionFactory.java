package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.FactoryException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.actions.EvaluationAction;
import com.belrovel.belrovel.modelComponents.actions.FreeAction;
import com.belrovel.belrovel.modelComponents.actions.MajorAction;
import com.belrovel.belrovel.modelComponents.actions.PlayAction;
import com.belrovel.belrovel.modelComponents.actions.PokeAction;
import com.belrovel.belrovel.modelComponents.actions.SendAction;
import com.belrovel.belrovel.modelComponents.actions.SwapAction;

/**
 * Action factory class for constructing moves from the string version of the move data and move
 * number. Determines which specific action a move pertains to and constructs it accordingly.
 */
@SuppressWarnings("SimplifiableIfStatement")
public class ActionFactory {

    /**
     * Static method that determines the move required by the input strings and constructs the
     * corresponding Action.
     *
     * @param moveType the type of move contained in moveData
     * @param moveData the collection of data necessary to fulfill the move
     * @param moveNumber the move number in the overall progression of the game history
     * @return the particular new Action with the data contained within moveData
     * @throws FactoryException if an input is null or empty, the move type has an unknown prefix,
     *                          or the move number is negative
     */
    public static Action constructAction(String moveType, String moveData, int moveNumber)
            throws FactoryException {
        Action act;
        // Null is tested before empty, so isEmpty() never runs on null. The codes do not follow
        // check order: null gives "4", empty gives "1", a bad prefix gives "2" and a negative move
        // number gives "3".
        if (moveData == null || moveType == null) throw new FactoryException("4");
        if (moveType.isEmpty() || moveData.isEmpty()) throw new FactoryException("1");
        // A type passes with either prefix. "JU" types match no case below, so they always reach
        // the default branch.
        if (!moveType.startsWith("%") && !moveType.startsWith("JU")) throw new FactoryException("2");
        if (moveNumber < 0) throw new FactoryException("3");

        // Matching is exact and case-sensitive. Any unlisted "%" type, such as "%send", also
        // becomes an EvaluationAction with true.
        switch (moveType) {
            case "%SEND":
                act = new SendAction(moveNumber, moveType, moveData);
                break;
            case "%SWAP":
                act = new SwapAction(moveNumber, moveType, moveData);
                break;
            case "%PASS":
                // %PASS builds a plain MajorAction rather than a subclass.
                act = new MajorAction(moveNumber, moveType, moveData);
                break;
            case "%PLAY":
                act = new PlayAction(moveNumber, moveType, moveData);
                break;
            case "%KINDAPLAY":
                act = new PlayAction(moveNumber, moveType, moveData);
                break;
            case "%ACCEPT":
                // %ACCEPT and %DECLINE pass false, and only the default branch passes true.
                act = new EvaluationAction(moveNumber, moveType, moveData, false);
                break;
            case "%DECLINE":
                act = new EvaluationAction(moveNumber, moveType, moveData, false);
                break;
            case "%POKE":
                act = new PokeAction(moveNumber, moveType, moveData);
                break;
            case "%POKEACK":
                // %POKEACK, %CONCEDE and %ENDED all build a FreeAction and differ only by the
                // moveType passed in.
                act = new FreeAction(moveNumber, moveType, moveData);
                break;
            case "%CONCEDE":
                act = new FreeAction(moveNumber, moveType, moveData);
                break;
            case "%ENDED":
                act = new FreeAction(moveNumber, moveType, moveData);
                break;
            default:
                act = new EvaluationAction(moveNumber, moveType, moveData, true);
                break;
        }
        return act;
    }
}
