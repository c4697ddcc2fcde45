/*
 * Stand-in for the Play licensing library's LicenseChecker (not served by the registry). It
 * stands for a licence server that always refuses: every check answers c(561), the not-licensed
 * code, on the main thread. There is no allow path and no key is used.
 */
package c.d.a.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {

    /** The not-licensed response code. */
    public static final int NOT_LICENSED = 561;

    public c_2(Context context, k policy, String encodedPublicKey) {
    }

    /** Checks the licence; the answer reaches the callback later, on the main thread. */
    public synchronized void a(final e_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.c(NOT_LICENSED);
            }
        });
    }
}
