/*
 * Stand-in for Firebase Remote Config's settings task (the Callable that setConfigSettingsAsync
 * runs with Tasks.call on the config's executor); not served by the registry. It stores the
 * settings in the config.
 */
package c.d.b.r;

import java.util.concurrent.Callable;

public class f_2 implements Callable<Void> {

    public final g_2 remoteConfig;
    public final l settings;

    public f_2(g_2 remoteConfig, l settings) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
    }

    @Override
    public Void call() {
        remoteConfig.settings = settings;
        return null;
    }
}
