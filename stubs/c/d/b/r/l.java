/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served by the
 * registry): the settings App passes with setConfigSettingsAsync, built by the builder b_2.
 */
package c.d.b.r;

public class l {

    /** Minimum fetch interval in seconds. */
    public final long a;

    /** The second argument stands for the original's synthetic constructor marker; pass null. */
    public l(b_2 builder, Object unused) {
        this.a = builder.a;
    }

    /** Stand-in for FirebaseRemoteConfigSettings.Builder. */
    public static class b_2 {

        /** Minimum fetch interval in seconds; 12 hours unless set. */
        public long a = 43200L;

        /** Sets the minimum fetch interval in seconds. */
        public b_2 a(long seconds) {
            this.a = seconds;
            return this;
        }
    }
}
