package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;

/** Jobs: a forced update opens the store page and closes the app through exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class ExitTest {
    @Test
    public void aForcedUpdateOpensTheStoreAndExitClosesTheApp() throws Exception {
        String out = start("checkPreviousLogin", "forceUpdate");
        // The store intent and the finished activity must both appear in the forceUpdate step's
        // output.
        assertStep(out, "forceUpdate", "activity: android.intent.action.VIEW market://details?id=com.belrovel.belrovel\n", "activity: finished\n");
    }
}
