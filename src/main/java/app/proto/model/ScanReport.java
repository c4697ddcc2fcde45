package app.proto.model;

import c.d.c.i_2;
import c.d.c.p;
import c.d.c.q;

import java.io.IOException;

/**
 * Scan result record holding file metadata, scalar fields and a repeated list of TextMessage
 * items.
 */
public final class ScanReport extends i_2<ScanReport, ScanReport.ScanReportBuilder> implements ScanReportOrBuilder {
    public static final ScanReport DEFAULT_INSTANCE;
    public static volatile p<ScanReport> PARSER;

    static {
        ScanReport defaultInstance = new ScanReport();
        DEFAULT_INSTANCE = defaultInstance;
        DEFAULT_INSTANCE.e();
    }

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
        // Starts with the shared empty list, which must be copied before any add.
        items = (c.d.c.j_2.a_2<TextMessage>) (c.d.c.j_2.a_2) q.d;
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
    public int bitField0;
    public c.d.c.j_2.a_2<TextMessage> items;

    public static final class ScanReportBuilder extends i_2.b_2<ScanReport, ScanReport.ScanReportBuilder> implements ScanReportOrBuilder {
        private ScanReportBuilder() {
            super(ScanReport.DEFAULT_INSTANCE);
        }
    }

    @Override
    public final Object a(i_2.j_2 method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                ((c.d.c.c_2) items).b = false;
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new ScanReport();
            case GET_DEFAULT_INSTANCE:
                break;
            case NEW_BUILDER:
                return new ScanReportBuilder();
            case VISIT: {
                i_2.k visitor = ((i_2.k) arg0);
                ScanReport other = ((ScanReport) arg1);
                title = (visitor.a(!title.isEmpty(), title, !other.title.isEmpty(), other.title));
                subtitle = (visitor.a(!subtitle.isEmpty(), subtitle, !other.subtitle.isEmpty(), other.subtitle));
                // Numeric fields count as set only when non-zero, so zero cannot overwrite a value
                // taken from the other side.
                size = (visitor.a(size != 0L, size, other.size != 0L, other.size));
                path = (visitor.a(!path.isEmpty(), path, !other.path.isEmpty(), other.path));
                modifiedTime = (visitor.a(modifiedTime != 0L, modifiedTime, other.modifiedTime != 0L, other.modifiedTime));
                deletedTime = (visitor.a(deletedTime != 0L, deletedTime, other.deletedTime != 0L, other.deletedTime));
                extension = (visitor.a(!extension.isEmpty(), extension, !other.extension.isEmpty(), other.extension));
                mimeType = (visitor.a(!mimeType.isEmpty(), mimeType, !other.mimeType.isEmpty(), other.mimeType));
                hash = (visitor.a(!hash.isEmpty(), hash, !other.hash.isEmpty(), other.hash));
                source = (visitor.a(!source.isEmpty(), source, !other.source.isEmpty(), other.source));
                note = (visitor.a(!note.isEmpty(), note, !other.note.isEmpty(), other.note));
                status = (visitor.a(status != 0, status, other.status != 0, other.status));
                items = (visitor.a(items, other.items));
                // Bits are merged only for this particular visitor.
                if (visitor == i_2.i_3.a) {
                    bitField0 |= other.bitField0;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                c.d.c.e_2 input = (c.d.c.e_2) arg0;
                c.d.c.g_2 registry = (c.d.c.g_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.i();
                        // Each tag is the field number times 8 plus the wire type: 24 is field 3
                        // as a varint, and 106 is field 13 length-delimited.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                title = input.h();
                                break;
                            case 18:
                                subtitle = input.h();
                                break;
                            case 24:
                                size = input.e();
                                break;
                            case 34:
                                path = input.h();
                                break;
                            case 40:
                                modifiedTime = input.e();
                                break;
                            case 48:
                                deletedTime = input.e();
                                break;
                            case 58:
                                extension = input.h();
                                break;
                            case 66:
                                mimeType = input.h();
                                break;
                            case 74:
                                hash = input.h();
                                break;
                            case 82:
                                source = input.h();
                                break;
                            case 90:
                                note = input.h();
                                break;
                            case 96:
                                status = input.d();
                                break;
                            case 106:
                                // Copy the list before adding if it is no longer mutable
                                if (!((c.d.c.c_2) items).b) {
                                    items = i_2.a(items);
                                }
                                // Each tag-106 occurrence appends one parsed item, so repeated
                                // entries accumulate in order.
                                items.add(input.a(TextMessage.DEFAULT_INSTANCE.d(), registry));
                                break;
                            default:
                                // Unknown fields are skipped; false means an end-group tag and
                                // stops parsing.
                                if (!input.e(tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (c.d.c.k e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new c.d.c.k(e.getMessage()));
                    }
                }
                break;
            }
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (ScanReport.class) {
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
