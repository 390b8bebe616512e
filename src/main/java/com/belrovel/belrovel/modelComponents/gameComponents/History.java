package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.actions.FreeAction;
import com.belrovel.belrovel.modelComponents.actions.MajorAction;
import com.belrovel.belrovel.modelComponents.actions.MinorAction;
import com.belrovel.belrovel.modelComponents.actions.PokeAction;
import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class recording and monitoring all Game Actions. Checks Free, Minor and Major actions, player
 * turns and act as a GameStateKeeper.
 *
 * @see com.belrovel.belrovel.modelComponents.actions.MajorAction, MinorAction, FreeAction
 */
public class History implements Serializable, Copyable{

    /**An ArrayList of all moves performed in the Game*/
    protected ArrayList<Action> history;
    /**A container object holding all the players*/
    protected PlayerList players;

    /**
     * returns PlayerList
     * @return List of players
     */
    public PlayerList getPlayers() {
        return  this.players;
    }

    /**
     * Starts with an empty action list; the player list is shared, not copied.
     */
    public History(PlayerList players){
        this.history = new ArrayList<>();
        this.players = players;
    }
    /**
     * Used only by copy(), which passes in lists that are already copied.
     */
    private History(ArrayList<Action> history, PlayerList players){
        this.history = history;
        this.players = players;
    }
    public Action get(int i){return history.get(i);}

    /**
     * Returns null when no MajorAction has been recorded yet.
     */
    public Action getLatestMajorAction(){return findAction(MajorAction.class);}

    public Action getLatestMinorAction(){return findAction(MinorAction.class);}

    public List<Action> getLatestMinorActions(){
        // With no major action, indexOf(null) gives -1, so the scan starts at index 0 and covers
        // the whole history.
        int i = history.indexOf(getLatestMajorAction());
        List<Action> actions = new ArrayList<>();
        while(++i < history.size()){
            if(history.get(i) instanceof MinorAction){
                actions.add(history.get(i));
            }
        }
        return actions;
    }

    public Action getLatestFreeAction(){return findAction(FreeAction.class);}

    public List<Action> getLatestFreeActions(){
        // Same window as getLatestMinorActions: everything after the latest major action, or the
        // whole history if there is none.
        int i = history.indexOf(getLatestMajorAction());
        List<Action> actions = new ArrayList<>();
        while(++i < history.size()){
            if(history.get(i) instanceof FreeAction){
                actions.add(history.get(i));
            }
        }
        return actions;
    }

    public Action getLatestNonFreeAction() {
        // Missing actions become placeholders with move number -1, so a real action always wins
        // the comparison. On a tie the minor action is returned.
        Action major = getLatestMajorAction(), minor = getLatestMinorAction();
        if(major == null){
            major = new Action(-1, "", "");
        }
        if(minor == null){
            minor = new Action(-1, "", "");
        }
        return major.getMoveNumber() > minor.getMoveNumber() ? major : minor;
    }

    /**
     * Returns every action after index i. Passing -1 returns the whole history.
     */
    private List<Action> getLatestActions(int i){
        List<Action> actions = new ArrayList<>();
        while(++i < history.size()){
            actions.add(history.get(i));
        }
        return actions;
    }

    /**
     * Get latest action of given class
     *
     * @param actionClass  class to specify action
     * @return          latest action of the given class
     */
    private Action findAction(Class actionClass){
        // Scans backwards so the first match found is the most recent one. Subclasses match too,
        // because isInstance is used.
        Action output = null, work;
        for(int i = history.size()-1; i >= 0; i--) {
            work = history.get(i);
            if(actionClass.isInstance(work)) {
                output = work;
                break;
            }
        }
        return output;
    }


    public int size() {return history.size();}

    public boolean add(Action action) {
        return history.add(action);
    }

    public Action set(int index, Action newAction){
        return history.set(index, newAction);
    }

    public ArrayList<Action> getHistory() {
        return history;
    }
    /**
     * Method which retrieves the latest action in the Game.
     * @return Action - the latest action performed in the Game
     */

    public Action getLatestAction(){
        // An empty history reports a placeholder with move number 0, so the first numbered action
        // gets move number 1.
        return history.size() == 0 ? new Action(0, "", "") : history.get(history.size()-1);

    }

    /**
     * Adds next major action to the history
     * @param moveType type of the move
     * @param moveData string data of the move (e.g., tiles placed)
     * @return a result of addition operation
     */
    public boolean addMajorAction(String moveType, String moveData){
        Action myAction = new MajorAction(getNextMoveNumber(),moveType,moveData);
        return history.add(myAction);
    }
    /**
     * Adds next minor action to the history
     *
     * @param moveType type of the move
     * @param moveData string data of the move (e.g., tiles placed)
     * @return          a result of addition operation
     */
    public boolean addMinorAction(String moveType, String moveData){
        Action myAction = new MinorAction(getNextMoveNumber(),moveType,moveData);
        return history.add(myAction);
    }
    /**
     * Adds next free action to the history
     *
     * @param moveType type of the move
     * @param moveData string data of the move (e.g., tiles placed)
     * @return          a result of addition operation
     */
    public boolean addFreeAction(String moveType, String moveData){
        // Free actions reuse the latest move number instead of taking a new one. For example,
        // after move 5 a poke is also numbered 5.
        Action myAction = new FreeAction(getLatestMoveNumber(),moveType,moveData);
        return history.add(myAction);
    }

    /**
     * Numbering follows the last action of any kind, so a free action never advances the count.
     */
    public int getNextMoveNumber(){return getLatestAction().getMoveNumber()+1;}
    public int getLatestMoveNumber(){return getLatestAction().getMoveNumber();}

    /**
     * Guess what current player is based on moves done so far
     *
     * @return id       of current player
     */
    public int getCurrentPlayerId(){
        // Throws a NullPointerException when no major action exists yet. A %START action keeps its
        // own player; any other major action passes the turn to the next player.
        Action action = getLatestMajorAction();
        int playerId = action.getPlayerId();
        if(!action.getMoveType().equals("%START")){
            playerId = players.next(playerId);
        }

        return playerId;
    }
    public boolean getEvaluating(int playerId) {
        int currentPlayer = getCurrentPlayerId();
        boolean eval = false;
        // Only the last %SEND, %ACCEPT or %DECLINE since the latest major action decides the
        // result.
        for (Action action : getLatestMinorActions()) {
            switch (action.getMoveType()) {
                case "%ACCEPT":
                    eval = false;
                    break;
                case "%DECLINE":
                    eval = false;
                    break;
                case "%SEND":
                    eval = true;
                    break;
            }
        }
        // The player whose turn it is never evaluates their own send.
        eval = currentPlayer == playerId ? false : eval;
        return eval;
    }

    public boolean canSend(int playerId){
        int currentPlayer = getCurrentPlayerId();
        boolean canSend = false;

        List<Action> actions = getLatestMinorActions();
        // A send is possible at the start of a turn or right after a decline, and only for the
        // current player.
        if(actions.size() == 0){
            canSend = true;
        }else if(actions.get(actions.size()-1).getMoveType().equals("%DECLINE")){
            canSend = true;
        }
        canSend = currentPlayer == playerId ? canSend : false;

        return canSend;
    }

    public boolean canEvaluate(int playerId){
        return getEvaluating(playerId);
    }

    public boolean canPerformLocalActions() {
        Action latestAction = getLatestNonFreeAction();
        String latestActionType = latestAction.getMoveType();
        // Local moves are blocked while a send awaits evaluation or after it has been accepted.
        return !latestActionType.equals("%SEND") && !latestActionType.equals("%ACCEPT");
    }

    public boolean canPoke(int playerId){
        boolean result = false;
        int currentPlayer = getCurrentPlayerId();
        boolean canPoke = false, returnFalse = false;

        Action latestAction = getLatestNonFreeAction();
        String latestActionType = latestAction.getMoveType();

        if(latestActionType.equals("%SEND")){
            canPoke = true;
        }else if(latestActionType.equals("%ACCEPT")){
            returnFalse = true;
        }

        List<Action> actions = getLatestFreeActions();

        // A player who has already poked since the latest major action cannot poke again.
        for(Action action : actions){
            if(action.getMoveType().equals("%POKE") && action.getPlayerId() == playerId){
                returnFalse = true;
            }
        }

        if(!returnFalse){
            if(currentPlayer != playerId){
                // Reverses the result for players other than the current one. Before a send, only
                // they can poke; after a send, only the current player can.
                canPoke = canPoke ? false : true;
            }
            result = canPoke;
        }

        return result;
    }

    public boolean isPoked(int playerId){
        boolean poked = false;
        // Any minor action by the poked player since the latest major action clears an earlier
        // poke.
        List<Action> actions = getLatestActions(history.indexOf(getLatestMajorAction()));
        for(Action action : actions){
            if(action instanceof PokeAction){
                if(((PokeAction) action).getPokedId() == playerId) {
                    poked = true;
                }
            }else if(action instanceof MinorAction && action.getPlayerId() == playerId) {
                poked = false;
            }
        }
        return poked;
    }

    public boolean canBePoked(int playerId){
        Action action = getLatestNonFreeAction();
        return !action.getMoveType().equals("%ACCEPT") && !isPoked(playerId) && !canPoke(playerId);
    }

    public boolean hasFinished() {
        boolean finished = true;
        // Only free actions after the latest major action are checked for an end-of-game result.
        for (Action a : getLatestFreeActions()) {
            switch (a.getMoveType()) {
                case "%WIN": return finished;
                case "%LOSS": return finished;
                case "%TIE": return finished;
                case "%LOSSFROMCONCEDE": return finished;
                case "%WINFROMCONCEDE": return finished;
            }
        }
        finished = false;
        return finished;
    }

    public Action getFinishAction() {
        Action action = null;
        // Returns the first end-of-game free action after the latest major action, or null if
        // there is none.
        for (Action a : getLatestFreeActions()) {
            switch (a.getMoveType()) {
                case "%WIN":
                    return a;
                case "%LOSS":
                    return a;
                case "%TIE":
                    return a;
                case "%LOSSFROMCONCEDE":
                    return a;
                case "%WINFROMCONCEDE":
                    return a;
            }
        }
        return action;
    }

    @Override
    public History copy() {
        // Copy.list produces the action list for the new History, and the players are copied too,
        // so the copy does not share the player list.
        return new History(
            (ArrayList) Copy.list(history),
            players.copy()
        );
    }

    public boolean contains(Action action) {
        return history.contains(action);
    }
}
