package app.proto.model;

import c.d.c.i_2;
import c.d.c.p;

import java.io.IOException;

/**
 * Message with a single string field, text, as field 1.
 */
public final class TextMessage extends i_2<TextMessage, TextMessage.TextMessageBuilder> implements TextMessageOrBuilder {
    public static final TextMessage DEFAULT_INSTANCE;
    public static volatile p<TextMessage> PARSER;

    static {
        TextMessage defaultInstance = new TextMessage();
        DEFAULT_INSTANCE = defaultInstance;
        // The shared default instance is made immutable once, during class initialization.
        DEFAULT_INSTANCE.e();
    }

    public TextMessage() {
        text = "";
    }

    public String text;

    public static final class TextMessageBuilder extends i_2.b_2<TextMessage, TextMessage.TextMessageBuilder> implements TextMessageOrBuilder {
        private TextMessageBuilder() {
            super(TextMessage.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object a(i_2.j_2 method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new TextMessage();
            case GET_DEFAULT_INSTANCE:
                break;
            case NEW_BUILDER:
                return new TextMessageBuilder();
            case VISIT: {
                i_2.k visitor = ((i_2.k) arg0);
                TextMessage other = ((TextMessage) arg1);
                // Each side counts as set only when its string is non-empty, so an empty text is
                // treated as absent during the merge.
                text = (visitor.a(!text.isEmpty(), text, (!other.text.isEmpty()), other.text));
                return this;
            }
            case MERGE_FROM_STREAM: {
                c.d.c.e_2 input = (c.d.c.e_2) arg0;
                c.d.c.g_2 registry = (c.d.c.g_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.i();
                        // Tag 0 marks the end of input, and a skip call returning false marks the
                        // end of a group; either one stops the loop.
                        if (tag != 0) {
                            // Field 1: text
                            if (tag == 10) {
                                text = input.h();
                                continue;
                            }
                            if (input.e(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (c.d.c.k e) {
                        // Parse failures are rethrown unchecked because this method cannot declare
                        // checked exceptions.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new c.d.c.k(e.getMessage()));
                    }
                }
                break;
            }
            case GET_PARSER:
                // Double-checked locking on a volatile field, so the parser is built only once
                // across threads.
                if (PARSER == null) {
                    synchronized (TextMessage.class) {
                        if (PARSER == null) {
                            PARSER = new i_2.c_2<>(DEFAULT_INSTANCE);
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
