/*
 * Checks that console output from the page reaches the crash reporter only for ERROR lines that
 * are not ReferenceErrors. The session is fed three console lines: a TypeError, a ReferenceError
 * (both at ERROR level) and a WARNING.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;
import static org.junit.Assert.assertEquals;

/** Job: an error in the page's console goes to ACRA, except an uncaught ReferenceError. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class ConsoleErrorTest {
    @Test
    public void consoleErrorsAreReportedButNotReferenceErrorsOrOtherLevels() throws Exception {
        String out = start("checkPreviousLogin", "console ERROR \"Uncaught TypeError: x is not a function\"",
                "console ERROR \"Uncaught ReferenceError: y is not defined\"", "console WARNING \"slow\"");
        // The TypeError is wrapped in a JavascriptException whose message is the console text.
        assertStep(out, "console ERROR \"Uncaught TypeError", "report: com.belrovel.belrovel.exceptions.JavascriptException: Uncaught TypeError: x is not a function\n");
        // Counts the reports in the whole transcript: one report splits it into 2 pieces, giving
        // 1. A report for the ReferenceError or the warning would raise the count.
        assertEquals(out, 1, out.split("report: ").length - 1);
    }
}
