/*
 * Defines a protobuf-lite message with a single string field, text, stored as field 1 and used as
 * the element type of ScanReport's repeated list. writeTo and getSerializedSize apply the same
 * rule of leaving the field out when empty, and the size is cached after the first call.
 * dynamicMethod serves the lite runtime's requests for creation, merging, stream parsing and the
 * shared lazily built parser.
 */
package app.proto.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * ScanReport parses its field-13 entries with this class's parser, so the wire layout here must
 * match what ScanReport writes.
 */
public final class TextMessage extends GeneratedMessageLite<TextMessage, TextMessage.TextMessageBuilder> implements TextMessageOrBuilder {
    public static final TextMessage DEFAULT_INSTANCE;
    public static volatile Parser<TextMessage> PARSER;

    static {
        TextMessage defaultInstance = new TextMessage();
        DEFAULT_INSTANCE = defaultInstance;
        // The frozen empty instance is both the builder's starting point and the source of the
        // parser used by ScanReport.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Starting text at "" lets the isEmpty checks run on a fresh instance without a null test.
     */
    public TextMessage() {
        text = "";
    }

    public String text;

    public static final class TextMessageBuilder extends GeneratedMessageLite.Builder<TextMessage, TextMessage.TextMessageBuilder> implements TextMessageOrBuilder {
        private TextMessageBuilder() {
            super(TextMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Field 1: text, left out when empty as the parser treats it as unset.
        if (!text.isEmpty()) {
            output.writeString(1, text);
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 marks the size as not yet computed; text must not change once the size is cached.
        int serializedSize = memoizedSerializedSize;
        if (serializedSize != -1) {
            return serializedSize;
        }
        serializedSize = 0;
        if (!text.isEmpty()) {
            // For text "hi" this adds tag 1 byte + length 1 byte + 2 bytes = 4.
            serializedSize += CodedOutputStream.computeStringSize(1, text);
        }
        memoizedSerializedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Nothing to freeze: the only field is a String.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new TextMessage();
            case GET_DEFAULT_INSTANCE:
                break;
            case NEW_BUILDER:
                return new TextMessageBuilder();
            case VISIT: {
                Visitor visitor = ((Visitor) arg0);
                TextMessage other = ((TextMessage) arg1);
                // A merge replaces text only when the other message's text is non-empty.
                text = (visitor.visitString(!text.isEmpty(), text, (!other.text.isEmpty()), other.text));
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        // Tag 0 marks end of input; 10 is field 1 with wire type 2, the
                        // length-delimited string.
                        if (tag != 0) {
                            // Field 1: text
                            if (tag == 10) {
                                // A later occurrence of field 1 overwrites an earlier one.
                                text = input.readStringRequireUtf8();
                                continue;
                            }
                            // Unknown fields are skipped and reading goes on; a false result
                            // (end-group tag) drops through to finish.
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        // Reached on tag 0 or when skipField refuses the tag.
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Parse failures are rethrown unchecked, keeping any text already read.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case GET_PARSER:
                // Double-checked locking on the class builds the parser once; the volatile field
                // makes it visible to other threads.
                if (PARSER == null) {
                    synchronized (TextMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }
}
