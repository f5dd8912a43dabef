package zenbetix.k8;

import android.os.Process;

/**
 * Ends the app's process, for the second back press on the home screen.
 */
public class ExitHelper {
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
