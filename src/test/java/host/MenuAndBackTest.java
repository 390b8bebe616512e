/*
 * Checks the options menu items offered in the overview, and the three ways the back button leaves
 * the app. The RecordingActivity shadow is configured here as well, so that leaving the app can be
 * checked.
 */
package host;

import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;
import static host.AppSession.text;

/** Jobs: the options menu as built for the location, and the back button's steps out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.RecordingWebView.class, Host.RecordingActivity.class})
public class MenuAndBackTest {
    @Test
    public void theMenuFollowsTheLocationAndBackLeavesInTwoSteps() throws Exception {
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "menu", "menu action_resign", "menu action_shareGame", "menu action_settings", "setLocation settings", "back",
                "setLocation gameOverview", "back", "prepareMinimize true", "back", "menu action_quit");
        // No games yet, so no "poke all"; no game open, so no game items.
        assertStep(out, "menu\n", "= action_newgame action_shareGame action_settings action_buy action_restart action_quit\n");
        // An item that is not in the current menu is refused and not carried out.
        assertStep(out, "menu action_resign", "= not in the menu\n");
        // Sharing the game opens a chooser whose text ends with the user's name.
        assertStep(out, "menu action_shareGame", "activity: android.intent.action.CHOOSER", " - nick]");
        assertStep(out, "menu action_settings", "loadPage('settings.html')");
        // Back from settings returns to the game overview.
        assertStep(out, "back", "loadPage('gameOverview.html');\n");
        // The first back from the overview only warns that the app will close soon.
        assertStep(out, 2, "back", "toast: " + text(R.string.closing_soon));
        // After prepareMinimize true, back moves the task behind other apps.
        assertStep(out, 3, "back", "moveTaskToBack");
        assertStep(out, "menu action_quit", "messageDialog('" + text(R.string.exit) + "','" + text(R.string.exit_message) + "'");
    }
}
