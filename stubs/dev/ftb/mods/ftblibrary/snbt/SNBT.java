// Stand-in for FTB Library's SNBT (not served here): reads and writes quest files. One compound;
// entries "key: value" split by new lines or commas; keys bare or double-quoted; strings
// double-quoted with \" \\ and \n escapes; numbers with a b, s, L, f or d suffix (none: int, or
// double with a dot or an exponent); true and false; lists [ ]; typed arrays [B; ], [I; ], [L; ].
// The writer puts one entry a line, indented with tabs.
package dev.ftb.mods.ftblibrary.snbt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SNBT {
    private static final Logger LOGGER = LoggerFactory.getLogger(SNBT.class);
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9_\\-.+]+");
    private static final Pattern NUMBER =
            Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?([bBsSlLfFdD]?)");

    private SNBT() {
    }

    /** Null, logged, when the file can't be read or parsed. */
    public static SNBTCompoundTag tryRead(Path path) {
        try {
            Reader reader = new Reader(Files.readString(path));
            SNBTCompoundTag tag = new SNBTCompoundTag();
            reader.readCompound(tag);
            reader.skipWhitespace();
            if (reader.position < reader.text.length()) {
                throw reader.error("unexpected text after the compound");
            }
            return tag;
        } catch (Exception exception) {
            LOGGER.error("Failed to read SNBT file {}: {}", path, exception.toString());
            return null;
        }
    }

    public static List<String> writeLines(CompoundTag tag) {
        List<String> lines = new ArrayList<>();
        write(lines, "", "", tag);
        return lines;
    }

    private static void write(List<String> lines, String indent, String prefix, Tag tag) {
        if (tag instanceof CompoundTag compound && !compound.isEmpty()) {
            lines.add(indent + prefix + "{");
            for (String key : compound.getAllKeys()) {
                String name = BARE_KEY.matcher(key).matches() ? key : quote(key);
                write(lines, indent + "\t", name + ": ", compound.get(key));
            }
            lines.add(indent + "}");
        } else if (tag instanceof ListTag list && list.getArrayType() == null && !list.isEmpty()) {
            lines.add(indent + prefix + "[");
            for (Tag element : list) {
                write(lines, indent + "\t", "", element);
            }
            lines.add(indent + "]");
        } else {
            lines.add(indent + prefix + inline(tag));
        }
    }

    private static String inline(Tag tag) {
        if (tag instanceof CompoundTag) {
            return "{ }";
        }
        if (tag instanceof ListTag list) {
            if (list.getArrayType() == null) {
                return "[ ]";
            }
            List<String> elements = new ArrayList<>();
            list.forEach(element -> elements.add(inline(element)));
            return "[" + list.getArrayType() + "; " + String.join(", ", elements) + "]";
        }
        if (tag instanceof NumericTag number) {
            return number.getKind() == NumericTag.Kind.BOOLEAN
                    ? String.valueOf(number.getAsLong() != 0)
                    : number.getAsString() + number.getKind().suffix;
        }
        return quote(tag.getAsString());
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    private static final class Reader {
        private final String text;
        private int position;

        private Reader(String text) {
            this.text = text;
        }

        private void readCompound(CompoundTag compound) {
            expect('{');
            while (!closes('}')) {
                boolean quoted = peek() == '"';
                String key = quoted ? readQuoted() : readToken();
                if (!quoted && !BARE_KEY.matcher(key).matches()) {
                    throw error("invalid key '" + key + "'");
                }
                skipWhitespace();
                expect(':');
                compound.put(key, readValue());
            }
        }

        private Tag readValue() {
            skipWhitespace();
            char first = peek();
            if (first == '{') {
                CompoundTag compound = new CompoundTag();
                readCompound(compound);
                return compound;
            }
            if (first == '[') {
                return readList();
            }
            if (first == '"') {
                return StringTag.valueOf(readQuoted());
            }
            return readScalar(readToken());
        }

        private ListTag readList() {
            expect('[');
            Character arrayType = null;
            if (text.startsWith(";", position + 1) && "BIL".indexOf(peek()) >= 0) {
                arrayType = text.charAt(position);
                position += 2;
            }
            ListTag list = new ListTag(arrayType);
            while (!closes(']')) {
                Tag element = readValue();
                if (arrayType != null) {
                    if (!(element instanceof NumericTag number)) {
                        throw error("a typed array holds numbers only");
                    }
                    element = switch (arrayType) {
                        case 'B' -> new NumericTag(NumericTag.Kind.BYTE, (byte) number.getAsLong());
                        case 'I' -> new NumericTag(NumericTag.Kind.INT, (int) number.getAsLong());
                        default -> new NumericTag(NumericTag.Kind.LONG, number.getAsLong());
                    };
                }
                list.add(element);
            }
            return list;
        }

        private Tag readScalar(String token) {
            if (token.equals("true") || token.equals("false")) {
                return new NumericTag(NumericTag.Kind.BOOLEAN, (byte) (token.equals("true") ? 1 : 0));
            }
            Matcher matcher = NUMBER.matcher(token);
            if (!matcher.matches()) {
                throw error("invalid value '" + token + "'");
            }
            String suffix = matcher.group(1).toLowerCase(Locale.ROOT);
            String digits = token.substring(0, token.length() - suffix.length());
            boolean decimal = digits.contains(".") || digits.contains("e") || digits.contains("E");
            try {
                return switch (suffix) {
                    case "b" -> new NumericTag(NumericTag.Kind.BYTE, Byte.parseByte(digits));
                    case "s" -> new NumericTag(NumericTag.Kind.SHORT, Short.parseShort(digits));
                    case "l" -> new NumericTag(NumericTag.Kind.LONG, Long.parseLong(digits));
                    case "f" -> new NumericTag(NumericTag.Kind.FLOAT, Float.parseFloat(digits));
                    case "d" -> new NumericTag(NumericTag.Kind.DOUBLE, Double.parseDouble(digits));
                    default -> decimal
                            ? new NumericTag(NumericTag.Kind.DOUBLE, Double.parseDouble(digits))
                            : new NumericTag(NumericTag.Kind.INT, Integer.parseInt(digits));
                };
            } catch (NumberFormatException exception) {
                throw error("invalid number '" + token + "'");
            }
        }

        private String readQuoted() {
            expect('"');
            StringBuilder result = new StringBuilder();
            while (peek() != '"') {
                char next = text.charAt(position++);
                if (next == '\\') {
                    next = peek() == 'n' ? '\n' : peek();
                    position++;
                }
                result.append(next);
            }
            position++;
            return result.toString();
        }

        private String readToken() {
            skipWhitespace();
            int start = position;
            while (position < text.length() && " \t\r\n,:{}[]\"".indexOf(text.charAt(position)) < 0) {
                position++;
            }
            if (start == position) {
                throw error("a value or key was expected");
            }
            return text.substring(start, position);
        }

        /** Skips separators; true, past the bracket, when the compound or list closes here. */
        private boolean closes(char bracket) {
            while (position < text.length() && (Character.isWhitespace(peek()) || peek() == ',')) {
                position++;
            }
            if (peek() == bracket) {
                position++;
                return true;
            }
            return false;
        }

        private void skipWhitespace() {
            while (position < text.length() && Character.isWhitespace(text.charAt(position))) {
                position++;
            }
        }

        private void expect(char expected) {
            skipWhitespace();
            if (peek() != expected) {
                throw error("'" + expected + "' was expected");
            }
            position++;
        }

        private char peek() {
            if (position >= text.length()) {
                throw error("unexpected end of file");
            }
            return text.charAt(position);
        }

        private IllegalArgumentException error(String message) {
            return new IllegalArgumentException(message + " at character " + position);
        }
    }
}
