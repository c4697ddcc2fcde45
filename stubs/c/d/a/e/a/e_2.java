/*
 * Stand-in for the Play licensing library's LicenseCheckerCallback (not served by the registry).
 * Only the members the app calls.
 */
package c.d.a.e.a;

public interface e_2 {

    /** The licence is allowed. */
    void a(int reason);

    /** The check itself failed; errorCode says why. */
    void b(int errorCode);

    /** The licence is not allowed. */
    void c(int reason);
}
