/*
 * Checks History's move numbering and turn rules against a two-player list. A fresh empty History
 * is built before each test, so actions are appended in order and each assertion reads state that
 * History recomputes by scanning back from the latest major action. One test covers latest-action
 * lookups; the other walks a send, decline, send, accept and play sequence, checking turn, sending
 * and evaluation after each step.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class HistoryTest {

    History history;
    @Before
    public void beforeTests(){
        // Player 1 is passed as the local player's id; order in the list decides the turn
        // rotation.
        PlayerList players = new PlayerList(1);
        players.add(new Player(1, "A"));
        players.add(new Player(2, "B"));
        history = new History(players);
    }
    @Test
    public void addAllActionTest(){
        // With an empty history the latest move number is 0, so these majors get numbers 1 to 4
        // and the minor below gets 5.
        history.addMajorAction("test","1-esrhu");
        history.addMajorAction("test1","1-esrhu");
        history.addMajorAction("test2","1-esrhu");
        history.addMajorAction("test3","1-esrhu");
        Assert.assertEquals("test3",history.getLatestMajorAction().getMoveType());
        Assert.assertTrue(history.size()==4);
        Assert.assertEquals("test3",history.getLatestAction().getMoveType());
        history.addMinorAction("test4","1-esrhu");
        Assert.assertEquals("test4",history.getLatestAction().getMoveType());
        Assert.assertEquals("test3",history.getLatestMajorAction().getMoveType());
        // Free actions reuse the latest move number instead of advancing it, so both pokes carry
        // 5, the minor's number.
        history.addFreeAction("%POKE","1-esrhu");
        history.addFreeAction("%POKE","1-esrhu");
        Assert.assertTrue(history.getLatestMajorAction().getMoveNumber()==history.getLatestAction().getMoveNumber()
                || history.getLatestMinorAction().getMoveNumber()==history.getLatestAction().getMoveNumber());
        // The latest major is move 4 and the latest minor is move 5, so they must differ.
        Assert.assertTrue(history.getLatestMajorAction().getMoveNumber()==history.getLatestMinorAction().getMoveNumber() ? false: true);
    }

    @Test
    public void currentPlayerTest(){
        // A %START major keeps its own player as the current one instead of advancing to the next.
        history.addMajorAction("%START","1-test");
        Assert.assertEquals(1, history.getCurrentPlayerId());
        Assert.assertFalse(history.getEvaluating(1));
        Assert.assertFalse(history.getEvaluating(2));
        Assert.assertTrue(history.canSend(1));
        Assert.assertFalse(history.canSend(2));
        Assert.assertTrue(history.canPerformLocalActions());

        // After a send, only the non-current player 2 evaluates, nobody can send, and local
        // actions are blocked.
        history.addMinorAction("%SEND","1-test");
        Assert.assertEquals(1, history.getCurrentPlayerId());
        Assert.assertFalse(history.getEvaluating(1));
        Assert.assertTrue(history.getEvaluating(2));
        Assert.assertFalse(history.canSend(1));
        Assert.assertFalse(history.canSend(2));
        Assert.assertFalse(history.canPerformLocalActions());

        // A decline as the last minor since the major lets the current player send again.
        history.addMinorAction("%DECLINE","2-test");
        Assert.assertEquals(1, history.getCurrentPlayerId());
        Assert.assertFalse(history.getEvaluating(1));
        Assert.assertFalse(history.getEvaluating(2));
        Assert.assertTrue(history.canSend(1));
        Assert.assertFalse(history.canSend(2));
        Assert.assertTrue(history.canPerformLocalActions());

        history.addMinorAction("%SEND","1-test");
        Assert.assertEquals(1, history.getCurrentPlayerId());
        Assert.assertFalse(history.getEvaluating(1));
        Assert.assertTrue(history.getEvaluating(2));
        Assert.assertFalse(history.canSend(1));
        Assert.assertFalse(history.canSend(2));
        Assert.assertFalse(history.canPerformLocalActions());


        // An accept ends evaluation but, unlike a decline, does not reopen sending.
        history.addMinorAction("%ACCEPT","2-test");
        Assert.assertEquals(1, history.getCurrentPlayerId());
        Assert.assertFalse(history.getEvaluating(1));
        Assert.assertFalse(history.getEvaluating(2));
        Assert.assertFalse(history.canSend(1));
        Assert.assertFalse(history.canSend(2));
        Assert.assertFalse(history.canPerformLocalActions());

        // A non-start major advances the turn: next(1) finds player 1 at index 0 and returns the
        // id at index 1, which is 2, and no minors follow, so player 2 can send.
        history.addMajorAction("%PLAY","1-test");
        Assert.assertEquals(2, history.getCurrentPlayerId());
        Assert.assertFalse(history.getEvaluating(1));
        Assert.assertFalse(history.getEvaluating(2));
        Assert.assertFalse(history.canSend(1));
        Assert.assertTrue(history.canSend(2));
        Assert.assertTrue(history.canPerformLocalActions());
    }
}
