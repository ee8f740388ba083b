// Stand-in for Minecraft's NBT (the game is not served here): a number of one of the kinds SNBT
// writes, each with its suffix; a boolean is kept as a byte that is written as true or false.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    public enum Kind {
        BYTE("b"), SHORT("s"), INT(""), LONG("L"), FLOAT("f"), DOUBLE("d"), BOOLEAN("");

        public final String suffix;

        Kind(String suffix) {
            this.suffix = suffix;
        }
    }

    private final Kind kind;
    private final Number value;

    public NumericTag(Kind kind, Number value) {
        this.kind = kind;
        this.value = value;
    }

    public Kind getKind() {
        return kind;
    }

    public long getAsLong() {
        return value.longValue();
    }

    @Override
    public String getAsString() {
        // The kind's suffix is left off; Minecraft writes 5b, not 5.
        return value.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && kind == tag.kind && value.equals(tag.value);
    }

    @Override
    public int hashCode() {
        return 31 * kind.hashCode() + value.hashCode();
    }
}
