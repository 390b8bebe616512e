/*
 * Checks that messages arriving while the activity is stopped become notifications. The first test
 * has the challenge dialog shown once the activity starts again. The second has two opponents each
 * trigger one notification and reads their texts back under ids 1 and 2.
 */
package host;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;
import static host.AppSession.step;
import static host.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: a message that comes while the activity is stopped is a notification, and is handled when it is back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class NotificationTest {
    @Test
    public void aChallengeWhileStoppedIsNotifiedThenShown() throws Exception {
        Opponent olga = new Opponent("olga");
        // "stop" stops the activity, so olga's challenge arrives in the background.
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview", "stop",
                step("olga challenges", () -> olga.challenge("nick", "English")),
                "start");
        // The challenge is shown as a notification, not as a dialog.
        assertStep(out, "olga challenges", "notification: Challenge: " + text(R.string.notification_challenge, "olga", "English"));
        // Starting again shows the challenge dialog that was held back.
        assertStep(out, "start", "messageDialog('" + text(R.string.challenge_title) + "','" + text(R.string.challenge_request, "olga", "English") + "'");
    }

    @Test
    public void aPokeThenAnotherOpponentsPassAreEachNotifiedUnderTheirOwnName() throws Exception {
        // Two opponents, so that each notification can be told apart by name.
        Opponent ruth = new Opponent("ruth"), sam = new Opponent("sam");
        start("checkPreviousLogin", "createUser nora pw pw nora@e.example 1", "setLocation gameOverview",
                "createGame English \"\" ruth", step("ruth accepts", ruth::acceptChallenge),
                step("sam challenges", () -> sam.challenge("nora", "English")), "acceptChallenge",
                step("sam gets the game", () -> {
                    // sam waits for the answer to his challenge and then fetches the game, so that
                    // he has a game to pass in.
                    sam.await("challenge");
                    sam.update();
                }), "stop",
                step("ruth pokes", () -> ruth.move(ruth.game.poke(ruth.game.getInterface().getOpponentID()))),
                step("sam passes", () -> sam.move(sam.game.pass())),
                step("the notifications", () -> {
                    // ruth's poke comes first, so its notification is the one read under id 1 and
                    // sam's pass the one under id 2.
                    assertEquals(text(R.string.one_poke_person, "ruth"), notification(1));
                    assertEquals(text(R.string.notification_pass_person, "sam"), notification(2));
                }));
    }

    /**
     * Reads the text of a posted notification by its id.
     */
    private static String notification(int id) {
        Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // The empty-string concatenation turns a missing text into "null", so the comparison fails
        // instead of throwing.
        return "" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }
}
