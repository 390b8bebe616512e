package host;

import com.belrovel.belrovel.util.inAppPayments.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;
import static org.junit.Assert.assertFalse;

/** Job: a purchase that the billing stand-in pays, which only this test can make; then no ads and no buy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class PremiumTest {
    @Test
    public void aVerifiedPurchaseMakesTheUserPremium() throws Exception {
        // Makes billing answer paid; without it the buy ends in the error dialog that
        // PushAndPremiumTest checks.
        IabHelper.answerPaidForTests(true);
        String out = start("checkPreviousLogin", "createUser pia pw pw pia@e.example 1", "setLocation gameOverview",
                "menu action_buy", "hideBanner", "menu");
        // The server's order payload comes back in the purchase and is verified with the server.
        assertStep(out, "menu action_buy", "infoDialog('Thank you','You are now upgraded to premium!','Okay')");
        // A premium user gets no ads, so the hideBanner step records no hidden banner.
        assertFalse(out, out.contains("banner: hidden"));
        // The menu no longer offers action_buy.
        assertStep(out, "menu\n", "= action_newgame action_shareGame action_settings action_restart action_quit\n");
    }
}
