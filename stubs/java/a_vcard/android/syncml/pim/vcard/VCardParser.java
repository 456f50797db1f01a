/*
 * Stand-in for VCardParser of the a_vcard library (a_vcard.android.syncml.pim.vcard), which no
 * registry serves: reads vCard 2.1 / 3.0 text (folded lines, QUOTED-PRINTABLE soft line breaks
 * and CHARSET, BASE64 blocks, bare 2.1 type parameters, backslash escapes) into a VDataBuilder.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class VCardParser {
    /** One property line before its value is decoded (decoding needs the record's VERSION). */
    private static class RawProperty {
        String group;
        String name;
        final List<String> params = new ArrayList<>();
        String value;
    }

    private static class Record {
        final String type;
        final List<RawProperty> properties = new ArrayList<>();

        Record(String type) {
            this.type = type;
        }
    }

    /**
     * Parses every BEGIN/END record of data into builder. charset names the encoding of bytes in
     * QUOTED-PRINTABLE values that carry no CHARSET parameter. Returns false when data is not blank
     * but holds no record at all; throws VCardException on an END without its BEGIN or a record
     * left open.
     */
    public boolean parse(String data, String charset, VDataBuilder builder) throws VCardException, IOException {
        if (data == null) {
            return false;
        }
        String defaultCharset = charset != null ? charset : "UTF-8";
        Deque<Record> open = new ArrayDeque<>();
        int records = 0;
        for (String line : logicalLines(data)) {
            RawProperty property = parseLine(line);
            if (property == null) {
                continue;
            }
            if (property.name.equals("BEGIN")) {
                open.push(new Record(property.value.trim().toUpperCase(Locale.US)));
            } else if (property.name.equals("END")) {
                if (open.isEmpty()) {
                    throw new VCardException("END:" + property.value + " without BEGIN");
                }
                Record record = open.pop();
                if (!record.type.equalsIgnoreCase(property.value.trim())) {
                    throw new VCardException("END:" + property.value + " closes BEGIN:" + record.type);
                }
                emit(record, defaultCharset, builder);
                records++;
            } else if (!open.isEmpty()) {
                open.peek().properties.add(property);
            }
        }
        if (!open.isEmpty()) {
            throw new VCardException("BEGIN:" + open.peek().type + " without END");
        }
        return records > 0 || data.trim().isEmpty();
    }

    /** Joins folded lines (leading space or tab) and QUOTED-PRINTABLE soft breaks (trailing '='). */
    private static List<String> logicalLines(String data) {
        if (data.startsWith("\uFEFF")) {
            data = data.substring(1);
        }
        String[] lines = data.split("\r\n|\r|\n", -1);
        List<String> result = new ArrayList<>();
        StringBuilder current = null;
        boolean qpContinues = false;
        for (String line : lines) {
            if (current != null && qpContinues) {
                current.setLength(current.length() - 1);
                current.append(line);
            } else if (current != null && !line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                current.append(line, 1, line.length());
            } else {
                if (current != null) {
                    result.add(current.toString());
                }
                current = line.trim().isEmpty() ? null : new StringBuilder(line);
            }
            qpContinues = current != null && current.length() > 0
                    && current.charAt(current.length() - 1) == '=' && isQuotedPrintable(current);
        }
        if (current != null) {
            result.add(current.toString());
        }
        return result;
    }

    private static boolean isQuotedPrintable(CharSequence line) {
        int colon = valueColon(line);
        return colon > 0 && line.subSequence(0, colon).toString().toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
    }

    /** Index of the ':' that ends the name and parameters (one inside a quoted parameter doesn't). */
    private static int valueColon(CharSequence line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    /** Splits "group.NAME;param;param:value"; null for a line with no name or no ':'. */
    private static RawProperty parseLine(String line) {
        int colon = valueColon(line);
        if (colon <= 0) {
            return null;
        }
        RawProperty property = new RawProperty();
        property.value = line.substring(colon + 1);
        List<String> head = splitOutsideQuotes(line.substring(0, colon), ';');
        String name = head.get(0).trim();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            property.group = name.substring(0, dot);
            name = name.substring(dot + 1);
        }
        if (name.isEmpty()) {
            return null;
        }
        property.name = name.toUpperCase(Locale.US);
        property.params.addAll(head.subList(1, head.size()));
        return property;
    }

    private static List<String> splitOutsideQuotes(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    private static void emit(Record record, String defaultCharset, VDataBuilder builder) throws IOException {
        String version = "2.1";
        for (RawProperty raw : record.properties) {
            if (raw.name.equals("VERSION")) {
                version = raw.value.trim();
            }
        }
        boolean v21 = version.startsWith("2");
        builder.startRecord(record.type);
        for (RawProperty raw : record.properties) {
            builder.addProperty(decode(raw, v21, defaultCharset));
        }
        builder.endRecord();
    }

    private static PropertyNode decode(RawProperty raw, boolean v21, String defaultCharset) throws IOException {
        PropertyNode node = new PropertyNode();
        node.propName = raw.name;
        node.propGroup = raw.group;
        for (String param : raw.params) {
            param = param.trim();
            if (param.isEmpty()) {
                continue;
            }
            int eq = param.indexOf('=');
            if (eq < 0) {
                String bare = param.toUpperCase(Locale.US);
                if (bare.equals("QUOTED-PRINTABLE") || bare.equals("BASE64") || bare.equals("8BIT")
                        || bare.equals("7BIT")) {
                    node.paramMap.put("ENCODING", bare);
                } else {
                    node.paramMap_TYPE.add(bare);
                }
                continue;
            }
            String name = param.substring(0, eq).trim().toUpperCase(Locale.US);
            String value = param.substring(eq + 1).trim();
            if (name.equals("TYPE")) {
                for (String type : splitOutsideQuotes(value, ',')) {
                    if (!type.trim().isEmpty()) {
                        node.paramMap_TYPE.add(type.trim().toUpperCase(Locale.US));
                    }
                }
            } else {
                node.paramMap.put(name, value);
            }
        }
        String encoding = node.paramMap.containsKey("ENCODING")
                ? node.paramMap.get("ENCODING").toUpperCase(Locale.US) : "";
        String text = raw.value;
        if (encoding.equals("QUOTED-PRINTABLE")) {
            String charset = node.paramMap.containsKey("CHARSET") ? node.paramMap.get("CHARSET") : defaultCharset;
            text = decodeQuotedPrintable(text, charset);
        } else if (encoding.equals("BASE64") || encoding.equals("B")) {
            node.propValue = text.replaceAll("\\s", "");
            node.propValue_vector.add(node.propValue);
            return node;
        }
        node.propValue = unescape(text, v21, false).get(0);
        node.propValue_vector.addAll(unescape(text, v21, true));
        return node;
    }

    /** "=E5=BC=A0" style text to a string; bytes are read in the given charset. */
    private static String decodeQuotedPrintable(String text, String charset) throws UnsupportedEncodingException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '=' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '=' && i + 1 >= text.length()) {
                // a soft line break left at the very end
            } else if (c < 0x80) {
                bytes.write(c);
            } else {
                byte[] encoded = String.valueOf(c).getBytes(charset);
                bytes.write(encoded, 0, encoded.length);
            }
        }
        return new String(bytes.toByteArray(), charset);
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
    }

    /**
     * Undoes backslash escapes (\; \, \\ always, \n and \N only after vCard 2.1). With split, the
     * value is cut at each unescaped ';'; without, the result is one element.
     */
    private static List<String> unescape(String text, boolean v21, boolean split) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if (next == ';' || next == ',' || next == '\\') {
                    part.append(next);
                    i++;
                    continue;
                }
                if (!v21 && (next == 'n' || next == 'N')) {
                    part.append('\n');
                    i++;
                    continue;
                }
                part.append(c);
            } else if (c == ';' && split) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }
}
