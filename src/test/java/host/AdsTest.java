package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.server;
import static host.AppSession.start;
import static host.AppSession.step;

/** Jobs: the banner shown and hidden for a user who is not premium, and no purchase begun without a connection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class AdsTest {
    @Test
    public void theBannerIsShownAndHiddenForAUserWhoIsNotPremium() throws Exception {
        // Stopping the server before the buy means the purchase finds no connection.
        String out = start("checkPreviousLogin", "createUser ana pw pw ana@e.example 1", "setLocation gameOverview",
                "hideBanner", "showBanner",
                step("the server goes away", () -> server().stop()), "menu action_buy");
        // Each check reads only the output of its own call.
        assertStep(out, "showBanner", "banner: shown\n");
        assertStep(out, "hideBanner", "banner: hidden\n");
        assertStep(out, "menu action_buy", "toast: No internet connection available.");
    }
}
