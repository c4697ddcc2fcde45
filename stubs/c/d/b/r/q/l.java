/*
 * Stand-in for Firebase Remote Config's value lookup (ConfigGetParameterHandler) with its two
 * tables (not served by the registry): a the activated values, b the defaults, each key to the
 * value as text.
 */
package c.d.b.r.q;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class l {

    /** Texts read as true. */
    public static final Pattern c = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    /** Texts read as false. */
    public static final Pattern d = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    /** Activated values. */
    public final Map<String, String> a = new HashMap<>();

    /** Default values. */
    public final Map<String, String> b = new HashMap<>();

    /** The table's value for key as text, or null when it has none. */
    public static String b(Map<String, String> table, String key) {
        synchronized (table) {
            return table.get(key);
        }
    }

    /** The table's value for key as a Long, or null when it has none or it is not a number. */
    public static Long a(Map<String, String> table, String key) {
        String value = b(table, key);
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Reports that no value of the type exists for the key. */
    public static void a(String key, String type) {
        Log.w("FirebaseRemoteConfig",
                String.format("No value of type '%s' exists for parameter key '%s'.", type, key));
    }
}
