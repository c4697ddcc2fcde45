/*
 * Stand-in for the Play licensing library's AESObfuscator (not served by the registry). The
 * stand-in checker stores nothing, so this only takes the arguments the app passes.
 */
package c.d.a.e.a;

public class a_2 {

    public a_2(byte[] salt, String applicationId, String deviceId) {
    }
}
