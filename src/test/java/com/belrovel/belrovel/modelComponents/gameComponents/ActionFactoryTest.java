/*
 * Checks that ActionFactory.constructAction rebuilds each kind of action from a move type, move
 * data and move number. A fresh set of fixture actions is built directly through constructors
 * before every test. Each test feeds one fixture's own getters into the factory, asserts the
 * result has the fixture's class, then compares the three values back. The evaluation cases also
 * check isEncoded: false for the plain fixtures, true for the two whose data the factory should
 * treat as encoded. Four cases expect FreeAction, so for them the value comparisons, not the class
 * check, tell the kinds apart.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.FactoryException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.actions.EvaluationAction;
import com.belrovel.belrovel.modelComponents.actions.FreeAction;
import com.belrovel.belrovel.modelComponents.actions.MajorAction;
import com.belrovel.belrovel.modelComponents.actions.PlayAction;
import com.belrovel.belrovel.modelComponents.actions.SendAction;
import com.belrovel.belrovel.modelComponents.actions.SwapAction;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class ActionFactoryTest {

    /**
     * Fixtures span six action classes; the accept and decline fixtures each have an encoded twin.
     */
    EvaluationAction acceptAction;
    FreeAction concedeAction;
    EvaluationAction declineAction;
    EvaluationAction encodedAcceptAction;
    EvaluationAction encodedDeclineAction;
    FreeAction endedAction;
    MajorAction passAction;
    PlayAction playAction;
    FreeAction pokeAckAction;
    FreeAction pokeAction;
    SendAction sendAction;
    SwapAction swapAction;

    /**
     * Runs before each test, so every test starts from newly built fixtures and sees no state left
     * by another.
     */
    @Before
    public void constructor() {
        // Each fixture is built through its class constructor with 0 and the same third string
        // argument, so the only difference between fixtures of one class is the second string.
        acceptAction = new EvaluationAction(0, "%ACCEPT","5-test", false);
        // These differ from the plain accept and decline fixtures only in the second argument,
        // including its trailing newline, and are still built with false.
        encodedAcceptAction = new EvaluationAction(0, "JUFDQ0VQVA==\n","5-test", false);
        declineAction = new EvaluationAction(0, "%DECLINE","5-test", false);
        encodedDeclineAction = new EvaluationAction(0, "JURFQ0xJTkU=\n","5-test", false);
        // Poke, poke-ack, concede and ended all use FreeAction's three-argument constructor, which
        // takes no boolean flag.
        pokeAction = new FreeAction(0, "%POKE","5-test");
        pokeAckAction = new FreeAction(0, "%POKEACK","5-test");
        concedeAction = new FreeAction(0, "%CONCEDE","5-test");
        endedAction = new FreeAction(0, "%ENDED","5-test");
        // Play, swap and send each get their own class, while pass is built as a plain
        // MajorAction.
        playAction = new PlayAction(0, "%PLAY","5-test");
        swapAction = new SwapAction(0, "%SWAP","5-test");
        sendAction = new SendAction(0, "%SEND","5-test");
        passAction = new MajorAction(0, "%PASS","5-test");
    }

    @Test
    public void testAcceptConstruction() {
        // Starts at null so that, if constructAction throws, the instanceof check below sees null
        // and fails, because null instanceof any type is false.
        Action factoryAction = null;
        try {
            // Only the fixture's type, data and number reach the factory, so the test checks that
            // these three values are enough to rebuild the same kind of action.
            factoryAction = ActionFactory.constructAction(acceptAction.getMoveType(),
                    acceptAction.getMoveData(), acceptAction.getMoveNumber());
        } catch (FactoryException e) {
            // The exception is only printed; the test then fails on the instanceof assertion
            // rather than on the exception itself.
            e.printStackTrace();
        }

        // The class check comes before the cast, so a wrong type gives an assertion failure rather
        // than a ClassCastException.
        Assert.assertTrue(factoryAction instanceof  EvaluationAction);
        EvaluationAction workAction = (EvaluationAction) factoryAction;
        // Type, data and number are compared one by one, so the check does not depend on how the
        // action classes define equals.
        Assert.assertEquals(acceptAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(acceptAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(acceptAction.getMoveNumber(), workAction.getMoveNumber());
        // For plain data the factory result must report isEncoded false.
        Assert.assertTrue(!workAction.isEncoded());
    }

    /**
     * Same steps as the plain accept test, but with data the factory must recognise as encoded.
     */
    @Test
    public void testEncodedAcceptConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(encodedAcceptAction.getMoveType(),
                    encodedAcceptAction.getMoveData(), encodedAcceptAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        Assert.assertTrue(factoryAction instanceof  EvaluationAction);
        EvaluationAction workAction = (EvaluationAction) factoryAction;
        Assert.assertEquals(encodedAcceptAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(encodedAcceptAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(encodedAcceptAction.getMoveNumber(), workAction.getMoveNumber());
        // The fixture was built with false, yet the factory result must report true, so the flag
        // has to come from the type, data and number the factory receives, not from the fixture's
        // flag.
        Assert.assertTrue(workAction.isEncoded());
    }

    /**
     * Mirrors the plain accept test with the decline fixture.
     */
    @Test
    public void testDeclineConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(declineAction.getMoveType(),
                    declineAction.getMoveData(), declineAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        Assert.assertTrue(factoryAction instanceof  EvaluationAction);
        EvaluationAction workAction = (EvaluationAction) factoryAction;
        Assert.assertEquals(declineAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(declineAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(declineAction.getMoveNumber(), workAction.getMoveNumber());
        // As for accept, plain decline data must leave isEncoded false.
        Assert.assertTrue(!workAction.isEncoded());
    }

    /**
     * Mirrors the encoded accept test with the encoded decline fixture.
     */
    @Test
    public void testEncodedDeclineConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(encodedDeclineAction.getMoveType(),
                    encodedDeclineAction.getMoveData(), encodedDeclineAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        Assert.assertTrue(factoryAction instanceof  EvaluationAction);
        EvaluationAction workAction = (EvaluationAction) factoryAction;
        Assert.assertEquals(encodedDeclineAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(encodedDeclineAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(encodedDeclineAction.getMoveNumber(), workAction.getMoveNumber());
        // As with encoded accept, true here comes from the factory's own reading of its inputs.
        Assert.assertTrue(workAction.isEncoded());
    }

    /**
     * Round trip for the poke fixture, which expects a FreeAction.
     */
    @Test
    public void testPokeConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(pokeAction.getMoveType(),
                    pokeAction.getMoveData(), pokeAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        // Concede, ended and poke-ack also expect FreeAction, so this check alone does not
        // separate them; the value comparisons below do.
        Assert.assertTrue(factoryAction instanceof  FreeAction);
        FreeAction workAction = (FreeAction) factoryAction;
        Assert.assertEquals(pokeAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(pokeAction.getMoveData(), workAction.getMoveData());
        // Free actions have no isEncoded check here; only type, data and number are compared.
        Assert.assertEquals(pokeAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Same round trip as poke, using the poke-ack fixture.
     */
    @Test
    public void testPokeAckConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(pokeAckAction.getMoveType(),
                    pokeAckAction.getMoveData(), pokeAckAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        Assert.assertTrue(factoryAction instanceof  FreeAction);
        FreeAction workAction = (FreeAction) factoryAction;
        Assert.assertEquals(pokeAckAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(pokeAckAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(pokeAckAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Same round trip with the concede fixture, again expecting FreeAction.
     */
    @Test
    public void testConcedeConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(concedeAction.getMoveType(),
                    concedeAction.getMoveData(), concedeAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        Assert.assertTrue(factoryAction instanceof  FreeAction);
        FreeAction workAction = (FreeAction) factoryAction;
        Assert.assertEquals(concedeAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(concedeAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(concedeAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Same round trip with the ended fixture, the last of the four FreeAction cases.
     */
    @Test
    public void testEndedConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(endedAction.getMoveType(),
                    endedAction.getMoveData(), endedAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        // Any FreeAction, including a subclass, passes this check.
        Assert.assertTrue(factoryAction instanceof  FreeAction);
        FreeAction workAction = (FreeAction) factoryAction;
        Assert.assertEquals(endedAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(endedAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(endedAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Round trip for the play fixture, which has its own action class.
     */
    @Test
    public void testPlayConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(playAction.getMoveType(),
                    playAction.getMoveData(), playAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        // The result must be a PlayAction or a subclass of it.
        Assert.assertTrue(factoryAction instanceof  PlayAction);
        PlayAction workAction = (PlayAction) factoryAction;
        Assert.assertEquals(playAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(playAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(playAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Round trip for the send fixture.
     */
    @Test
    public void testSendConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(sendAction.getMoveType(),
                    sendAction.getMoveData(), sendAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        // The result must be a SendAction or a subclass of it.
        Assert.assertTrue(factoryAction instanceof  SendAction);
        SendAction workAction = (SendAction) factoryAction;
        Assert.assertEquals(sendAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(sendAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(sendAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Round trip for the swap fixture.
     */
    @Test
    public void testSwapConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(swapAction.getMoveType(),
                    swapAction.getMoveData(), swapAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        // The result must be a SwapAction or a subclass of it.
        Assert.assertTrue(factoryAction instanceof SwapAction);
        SwapAction workAction = (SwapAction) factoryAction;
        Assert.assertEquals(swapAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(swapAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(swapAction.getMoveNumber(), workAction.getMoveNumber());
    }

    /**
     * Round trip for the pass fixture, built as a plain MajorAction.
     */
    @Test
    public void testPassConstruction() {
        Action factoryAction = null;
        try {
            factoryAction = ActionFactory.constructAction(passAction.getMoveType(),
                    passAction.getMoveData(), passAction.getMoveNumber());
        } catch (FactoryException e) {
            e.printStackTrace();
        }

        // Any MajorAction, including a subclass, satisfies this check, so the value comparisons
        // below are what tie the result to the pass fixture.
        Assert.assertTrue(factoryAction instanceof  MajorAction);
        MajorAction workAction = (MajorAction) factoryAction;
        Assert.assertEquals(passAction.getMoveType(), workAction.getMoveType());
        Assert.assertEquals(passAction.getMoveData(), workAction.getMoveData());
        Assert.assertEquals(passAction.getMoveNumber(), workAction.getMoveNumber());
    }
}
