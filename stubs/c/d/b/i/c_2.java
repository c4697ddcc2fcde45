/*
 * Stand-in for Firebase Crashlytics' FirebaseCrashlytics (not served by the registry). Recorded
 * throwables go to the log.
 */
package c.d.b.i;

import android.util.Log;

public class c_2 {

    private static final c_2 instance = new c_2();

    /** The instance. */
    public static c_2 a() {
        return instance;
    }

    /** Records a non-fatal throwable: writes it to the log. */
    public void a(Throwable throwable) {
        Log.e("CrashReport", "Recorded exception", throwable);
    }
}
