package app.recovery.core.scan;

/**
 * Type of App's three static fields configDebug, configBackup and configMain. Nothing reads or
 * sets them, so the class has no members.
 */
public class ScanConfig {
}
