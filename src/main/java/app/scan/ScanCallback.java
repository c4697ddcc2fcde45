/*
 * Empty marker interface that declares no methods for implementers.
 */
package app.scan;

public interface ScanCallback {
}
