/*
 * Read-only view type shared by TextMessage and its builder.
 */
package app.proto.model;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TextMessageOrBuilder extends MessageLiteOrBuilder {
}
