/*
 * Drains a queue of game actions on its own thread, passing each one in turn to the game's
 * downStreamAction while holding the game's lock. Game errors are reported through
 * JavascriptInterface and the action is dropped; any other exception stops the drain.
 */
package com.belrovel.belrovel.util;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;

import java.util.ArrayDeque;

public class GameActionDequeueThread extends Thread {

    private ArrayDeque<Action> waitingActions;
    private final Game work;

    public GameActionDequeueThread(ArrayDeque<Action> waitingActions, Game work) {
        this.waitingActions = waitingActions;
        this.work = work;
    }

    @Override
    public void run() {
        if (waitingActions == null)
            return;
        while (!waitingActions.isEmpty()) {
            // The lock is taken per action, so other threads can use the game between actions.
            synchronized (work) {
                try {
                    // An action the game queues again (it was locked once more) is in its new
                    // queue now, so it leaves this one either way.
                    work.downStreamAction(waitingActions.peek());
                    waitingActions.poll();
                } catch (GameException gameException) {
                    JavascriptInterface.handleGameExceptions(gameException);
                    waitingActions.poll();
                } catch (GameEndedException gameEndedException) {
                    JavascriptInterface.handleGameEndedExceptions(gameEndedException);
                    waitingActions.poll();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // The failing action stays at the head, since peek did not remove it, and the
                    // rest of the queue is left unprocessed.
                    break;
                }
            }
        }
    }
}
