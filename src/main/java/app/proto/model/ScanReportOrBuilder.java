/*
 * Read-only view type that both ScanReport and its builder implement.
 */
package app.proto.model;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ScanReportOrBuilder extends MessageLiteOrBuilder {
}
