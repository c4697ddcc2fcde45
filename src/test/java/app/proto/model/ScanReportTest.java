/*
 * Round-trips a ScanReport through its protobuf encoding. The report's bytes are written between
 * an int64 field 20 and a string field 21, then parsed back with the default instance's parser.
 * The test checks every field, the item order and the serialized size.
 */
package app.proto.model;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class ScanReportTest {
    private static TextMessage item(String text) {
        TextMessage message = new TextMessage();
        message.text = text;
        return message;
    }

    @Test
    public void parserReadsAWrittenReportBackAndSkipsUnknownFields() throws Exception {
        ScanReport report = new ScanReport();
        report.title = "cat.jpg";
        report.path = "/storage/DCIM/cat.jpg";
        // This size is larger than an int, so it must survive as a full 64-bit value; the negative
        // delete time checks that the sign survives.
        report.size = 123456789012L;
        report.deletedTime = -5L;
        report.status = 3;
        report.note = "kept";
        // The list a new report holds may be immutable, as protobuf's shared empty list is, so the
        // items go into a writable copy sized for two.
        report.items = report.items.mutableCopyWithCapacity(2);
        report.items.add(item("first"));
        report.items.add(item("second"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // Fields 20 and 21 frame the report, so the parser must skip a varint before the report's
        // fields and a length-delimited string after them.
        out.writeInt64(20, 99L);
        report.writeTo(out);
        out.writeString(21, "from a newer version");
        // CodedOutputStream buffers its writes; without the flush the byte array could be short.
        out.flush();

        ScanReport parsed = ScanReport.DEFAULT_INSTANCE.getParserForType().parseFrom(bytes.toByteArray());
        assertEquals(report.getSerializedSize(), report.toByteArray().length);
        assertEquals("cat.jpg", parsed.title);
        assertEquals("/storage/DCIM/cat.jpg", parsed.path);
        assertEquals(123456789012L, parsed.size);
        assertEquals(-5L, parsed.deletedTime);
        assertEquals(3, parsed.status);
        assertEquals("kept", parsed.note);
        assertEquals(2, parsed.items.size());
        assertEquals("first", parsed.items.get(0).text);
        assertEquals("second", parsed.items.get(1).text);
        assertEquals(report, ScanReport.DEFAULT_INSTANCE.getParserForType().parseFrom(report.toByteArray()));
    }
}
