/*
 * Checks that JsonFactory builds Jackson parsers from a String, a Reader and a byte stream, and
 * generators in UTF-8 and UTF-16BE, that all round-trip the same one-field document, and that
 * feature switches change the output. The helper read turns any parser into a token summary, and
 * write emits the document through a generator. JUnit creates a new instance for each test, so a
 * feature disabled in one test never reaches another through the factory field.
 */
package com.belnonix.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory.Feature;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class JsonFactoryTest {
    private static final String JSON = "{\"a\":[1,2]}";
    private final JsonFactory factory = new JsonFactory();

    // field names and numbers of the parsed document, e.g. "a 1 2 "
    private static String read(JsonParser parser) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The loop ends when nextToken returns null at the end of input. Start, end and array
        // tokens are skipped, so {"a":[1,2]} yields "a 1 2 ".
        for (JsonToken t; (t = parser.nextToken()) != null; ) {
            if (t == JsonToken.FIELD_NAME || t.isNumeric()) sb.append(parser.getText()).append(' ');
        }
        parser.close();
        return sb.toString();
    }

    private byte[] write(JsonEncoding enc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JsonGenerator gen = factory.createGenerator(out, enc);
        gen.writeStartObject();
        gen.writeArrayFieldStart("a");
        gen.writeNumber(1);
        gen.writeNumber(2);
        gen.writeEndArray();
        gen.writeEndObject();
        // Closing flushes the generator's buffered output into out, so toByteArray sees the whole
        // document.
        gen.close();
        return out.toByteArray();
    }

    @Test
    public void parsesStringReaderAndStream() throws IOException {
        assertEquals("a 1 2 ", read(factory.createParser(JSON)));
        assertEquals("a 1 2 ", read(factory.createParser(new StringReader(JSON))));
        assertEquals("a 1 2 ", read(factory.createParser(new ByteArrayInputStream(JSON.getBytes(StandardCharsets.UTF_8)))));
        assertTrue(factory.isEnabled(Feature.CANONICALIZE_FIELD_NAMES));
    }

    @Test
    public void generatesInEncodingAndReadsBack() throws IOException {
        for (JsonEncoding enc : new JsonEncoding[] {JsonEncoding.UTF8, JsonEncoding.UTF16_BE}) {
            byte[] bytes = write(enc);
            // The bytes, decoded with the encoding's Java charset name, must equal JSON exactly,
            // so no byte-order mark or whitespace may be written.
            assertEquals(JSON, new String(bytes, enc.getJavaName()));
            // The parser gets raw bytes and no encoding, so it must detect UTF-16BE by itself.
            assertEquals("a 1 2 ", read(factory.createParser(new ByteArrayInputStream(bytes))));
        }
    }

    @Test
    public void generatorFeatureDisabledThenEnabled() throws IOException {
        factory.disable(JsonGenerator.Feature.QUOTE_FIELD_NAMES);
        assertEquals("{a:[1,2]}", new String(write(JsonEncoding.UTF8), StandardCharsets.UTF_8));
        // configure(feature, true) re-enables what disable turned off, bringing the quotes back.
        factory.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true);
        assertEquals(JSON, new String(write(JsonEncoding.UTF8), StandardCharsets.UTF_8));
    }
}
