/*
 * Defines a protobuf-lite message for one scanned file's record: twelve scalar fields numbered 1
 * to 12 (strings, int64 size and times, an int32 status) plus a repeated field 13 of TextMessage
 * entries. writeTo and getSerializedSize walk the same fields under the same skip rules, and the
 * computed size is cached after the first call. dynamicMethod is the single hook the lite runtime
 * calls to create instances and builders, merge one message into another, parse from a stream and
 * hand out the shared parser. The frozen DEFAULT_INSTANCE is the starting point for builders and
 * is what parsing and default lookups return through.
 */
package app.proto.model;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * Message class whose public fields are read and written directly by the serialization code below;
 * it adds no getters or setters of its own.
 */
public final class ScanReport extends GeneratedMessageLite<ScanReport, ScanReport.ScanReportBuilder> implements ScanReportOrBuilder {
    /**
     * Shared empty instance, frozen in the static block; builders start from it and dynamicMethod
     * returns it for the default-instance request.
     */
    public static final ScanReport DEFAULT_INSTANCE;
    /**
     * Created lazily under the class lock in GET_PARSER; volatile so a parser published by one
     * thread is seen fully built by others.
     */
    public static volatile Parser<ScanReport> PARSER;

    static {
        ScanReport defaultInstance = new ScanReport();
        DEFAULT_INSTANCE = defaultInstance;
        // Freezing marks the empty items list read-only, so anything that copies this instance
        // must copy the list before adding to it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    /**
     * Strings start as "" and the list as the shared empty protobuf list, so the isEmpty and size
     * checks below never meet null on a fresh instance; that empty list cannot be modified, which
     * is why stream parsing copies it before the first add.
     */
    @SuppressWarnings("unchecked")
    public ScanReport() {
        title = "";
        subtitle = "";
        path = "";
        extension = "";
        mimeType = "";
        hash = "";
        source = "";
        note = "";
        items = GeneratedMessageLite.<TextMessage>emptyProtobufList();
    }

    public String title;
    public String subtitle;
    public int status;
    public long size;
    public long modifiedTime;
    public long deletedTime;
    public String path;
    public String extension;
    public String mimeType;
    public String hash;
    public String source;
    public String note;
    /**
     * Combined by bitwise OR with the other message's value when merging; nothing else in this
     * class sets it.
     */
    public int bitField0;
    /**
     * Field 13; each element is written as its own length-delimited record, in list order.
     */
    public Internal.ProtobufList<TextMessage> items;

    public static final class ScanReportBuilder extends GeneratedMessageLite.Builder<ScanReport, ScanReport.ScanReportBuilder> implements ScanReportOrBuilder {
        /**
         * Private, so a builder is obtained only through the NEW_BUILDER case of dynamicMethod.
         */
        private ScanReportBuilder() {
            super(ScanReport.DEFAULT_INSTANCE);
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Writes the fields the stream parser reads, with the same field numbers and wire types;
        // empty strings and zero numbers count as unset and are left out.
        if (!title.isEmpty()) {
            output.writeString(1, title);
        }
        if (!subtitle.isEmpty()) {
            output.writeString(2, subtitle);
        }
        // int64 values go out as varints, so a negative size or time costs the full ten bytes.
        if (size != 0L) {
            output.writeInt64(3, size);
        }
        if (!path.isEmpty()) {
            output.writeString(4, path);
        }
        if (modifiedTime != 0L) {
            output.writeInt64(5, modifiedTime);
        }
        if (deletedTime != 0L) {
            output.writeInt64(6, deletedTime);
        }
        if (!extension.isEmpty()) {
            output.writeString(7, extension);
        }
        if (!mimeType.isEmpty()) {
            output.writeString(8, mimeType);
        }
        if (!hash.isEmpty()) {
            output.writeString(9, hash);
        }
        if (!source.isEmpty()) {
            output.writeString(10, source);
        }
        if (!note.isEmpty()) {
            output.writeString(11, note);
        }
        if (status != 0) {
            output.writeInt32(12, status);
        }
        // One field-13 record per element keeps the order, and an empty list writes nothing.
        for (int i = 0; i < items.size(); i++) {
            output.writeMessage(13, items.get(i));
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed; once cached the value is returned as is, so the public fields
        // must not change after the size has been taken, or the size and what writeTo emits would
        // disagree.
        int serializedSize = memoizedSerializedSize;
        if (serializedSize != -1) {
            return serializedSize;
        }
        serializedSize = 0;
        if (!title.isEmpty()) {
            // The count covers tag, length prefix and UTF-8 bytes: a title of "abc" adds 1 + 1 + 3
            // = 5 bytes.
            serializedSize += CodedOutputStream.computeStringSize(1, title);
        }
        if (!subtitle.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(2, subtitle);
        }
        if (size != 0L) {
            serializedSize += CodedOutputStream.computeInt64Size(3, size);
        }
        if (!path.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(4, path);
        }
        if (modifiedTime != 0L) {
            serializedSize += CodedOutputStream.computeInt64Size(5, modifiedTime);
        }
        if (deletedTime != 0L) {
            serializedSize += CodedOutputStream.computeInt64Size(6, deletedTime);
        }
        if (!extension.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(7, extension);
        }
        if (!mimeType.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(8, mimeType);
        }
        if (!hash.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(9, hash);
        }
        if (!source.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(10, source);
        }
        if (!note.isEmpty()) {
            serializedSize += CodedOutputStream.computeStringSize(11, note);
        }
        if (status != 0) {
            serializedSize += CodedOutputStream.computeInt32Size(12, status);
        }
        for (int i = 0; i < items.size(); i++) {
            // Includes each nested TextMessage's own serialized size plus its tag and length
            // prefix.
            serializedSize += CodedOutputStream.computeMessageSize(13, items.get(i));
        }
        memoizedSerializedSize = serializedSize;
        return serializedSize;
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // Only the list needs freezing; the string and number fields hold values that
                // cannot be altered in place.
                items.makeImmutable();
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new ScanReport();
            case GET_DEFAULT_INSTANCE:
                // Breaks to the final return, which yields DEFAULT_INSTANCE.
                break;
            case NEW_BUILDER:
                return new ScanReportBuilder();
            case VISIT: {
                Visitor visitor = ((Visitor) arg0);
                ScanReport other = ((ScanReport) arg1);
                // Each call is told whether this and the other message hold a non-default value,
                // so when merging an empty string or zero in the other message does not overwrite
                // a value already here.
                title = (visitor.visitString(!title.isEmpty(), title, !other.title.isEmpty(), other.title));
                subtitle = (visitor.visitString(!subtitle.isEmpty(), subtitle, !other.subtitle.isEmpty(), other.subtitle));
                size = (visitor.visitLong(size != 0L, size, other.size != 0L, other.size));
                path = (visitor.visitString(!path.isEmpty(), path, !other.path.isEmpty(), other.path));
                modifiedTime = (visitor.visitLong(modifiedTime != 0L, modifiedTime, other.modifiedTime != 0L, other.modifiedTime));
                deletedTime = (visitor.visitLong(deletedTime != 0L, deletedTime, other.deletedTime != 0L, other.deletedTime));
                extension = (visitor.visitString(!extension.isEmpty(), extension, !other.extension.isEmpty(), other.extension));
                mimeType = (visitor.visitString(!mimeType.isEmpty(), mimeType, !other.mimeType.isEmpty(), other.mimeType));
                hash = (visitor.visitString(!hash.isEmpty(), hash, !other.hash.isEmpty(), other.hash));
                source = (visitor.visitString(!source.isEmpty(), source, !other.source.isEmpty(), other.source));
                note = (visitor.visitString(!note.isEmpty(), note, !other.note.isEmpty(), other.note));
                status = (visitor.visitInt(status != 0, status, other.status != 0, other.status));
                // When merging, the other message's items are added to this list.
                items = (visitor.visitList(items, other.items));
                // Compared by identity with the merge singleton, so the flags are combined only
                // during a merge and not for other visitors.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0 |= other.bitField0;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite registry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number shifted left by three ORed with the wire type:
                        // 10 is field 1 length-delimited, 24 is field 3 varint, 106 is field 13
                        // length-delimited; 0 means the input has ended.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                // Invalid UTF-8 raises InvalidProtocolBufferException, which the
                                // catch below rethrows unchecked.
                                title = input.readStringRequireUtf8();
                                break;
                            case 18:
                                subtitle = input.readStringRequireUtf8();
                                break;
                            case 24:
                                // If a scalar field appears more than once in the stream, the last
                                // value read is the one kept.
                                size = input.readInt64();
                                break;
                            case 34:
                                path = input.readStringRequireUtf8();
                                break;
                            case 40:
                                modifiedTime = input.readInt64();
                                break;
                            case 48:
                                deletedTime = input.readInt64();
                                break;
                            case 58:
                                extension = input.readStringRequireUtf8();
                                break;
                            case 66:
                                mimeType = input.readStringRequireUtf8();
                                break;
                            case 74:
                                hash = input.readStringRequireUtf8();
                                break;
                            case 82:
                                source = input.readStringRequireUtf8();
                                break;
                            case 90:
                                note = input.readStringRequireUtf8();
                                break;
                            case 96:
                                status = input.readInt32();
                                break;
                            case 106:
                                // Copy the list before adding if it is no longer mutable
                                if (!items.isModifiable()) {
                                    items = GeneratedMessageLite.mutableCopy(items);
                                }
                                // Reads a length prefix, parses that many bytes with TextMessage's
                                // parser and appends the result, so each field-13 record adds one
                                // entry.
                                items.add(input.readMessage(TextMessage.DEFAULT_INSTANCE.getParserForType(), registry));
                                break;
                            default:
                                // Unknown fields are skipped so input with extra fields still
                                // parses; skipField returns false on an end-group tag, which ends
                                // this message.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both failures leave as unchecked exceptions, an IOException being turned
                        // into InvalidProtocolBufferException with the same message; fields read
                        // before the failure stay set on this instance.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case GET_PARSER:
                // Double-checked locking: the second null test under the lock ensures only one
                // parser is built even when threads race here.
                if (PARSER == null) {
                    synchronized (ScanReport.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Reached from GET_DEFAULT_INSTANCE and after MERGE_FROM_STREAM finishes.
        return DEFAULT_INSTANCE;
    }
}
