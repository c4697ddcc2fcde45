package app.proto.model;

import c.d.c.o;

/**
 * Shared interface for the message and its builder.
 */
public interface TextMessageOrBuilder extends o {
}
