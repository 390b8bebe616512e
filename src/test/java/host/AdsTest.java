package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;

/** Job: the banner shown and hidden for a user who is not premium. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class AdsTest {
    @Test
    public void theBannerIsShownAndHiddenForAUserWhoIsNotPremium() throws Exception {
        String out = start("checkPreviousLogin", "hideBanner", "showBanner", "showFullAd", "hideBanner");
        assertStep(out, "showBanner", "banner: shown\n");
        assertStep(out, "hideBanner", "banner: hidden\n");
    }
}
