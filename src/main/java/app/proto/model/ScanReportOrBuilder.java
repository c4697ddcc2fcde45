package app.proto.model;

import c.d.c.o;

/**
 * Shared interface for the report and its builder.
 */
public interface ScanReportOrBuilder extends o {
}
