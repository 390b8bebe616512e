// The Android host's part of the process (not part of the app): the app's own Application, with
// the default handler for uncaught exceptions that Android sets before any app code runs. ACRA
// hands each crash on to it once reported; the host prints the crash instead of ending the process.
package host;

import com.belrovel.belrovel.BelrovelApplication;

public class HostApplication extends BelrovelApplication {
    @Override
    public void onCreate() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> Host.shown.add("! " + thread.getName() + " crashed: " + e));
        super.onCreate();
    }
}
