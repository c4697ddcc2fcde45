/*
 * Stand-in for the Play licensing library's ServerManagedPolicy (not served by the registry). The
 * stand-in checker never asks it anything, so this only takes the arguments the app passes.
 */
package c.d.a.e.a;

import android.content.Context;

public class k {

    public k(Context context, a_2 obfuscator) {
    }
}
