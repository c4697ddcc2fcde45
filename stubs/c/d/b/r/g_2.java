/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served by the registry). There
 * is no server: a fetch completes successfully and activates nothing, so lookups fall back to the
 * defaults, which a(int) reads from the app's defaults XML resource.
 */
package c.d.b.r;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class g_2 {

    private static g_2 instance;

    /** Background executor for the config's tasks. */
    public final Executor c_4;

    /** The values: activated and default tables. */
    public final c.d.b.r.q.l h;

    /** The settings, stored by f_2. */
    public volatile l settings;

    private g_2() {
        c_4 = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "remote-config");
                thread.setDaemon(true);
                return thread;
            }
        });
        h = new c.d.b.r.q.l();
    }

    /** The instance. */
    public static synchronized g_2 b() {
        if (instance == null) {
            instance = new g_2();
        }
        return instance;
    }

    /** Fetches and activates: with no server, completes successfully with false (nothing activated). */
    public Task<Boolean> a() {
        return Tasks.forResult(false);
    }

    /**
     * Replaces the defaults table with the entries of the XML resource
     * (&lt;entry&gt;&lt;key&gt;..&lt;/key&gt;&lt;value&gt;..&lt;/value&gt;&lt;/entry&gt;). The
     * resources come from the running application, as the original gets its context from its own
     * start-up rather than from this call.
     */
    public void a(int resourceId) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            Log.w("FirebaseRemoteConfig", "No application context: defaults not read.");
            return;
        }
        Map<String, String> defaults = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            defaults.put(key, value);
                        } else {
                            Log.w("FirebaseRemoteConfig", "An entry in the defaults XML has no key or value.");
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Reading the defaults XML failed.", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        synchronized (h.b) {
            h.b.clear();
            h.b.putAll(defaults);
        }
    }
}
