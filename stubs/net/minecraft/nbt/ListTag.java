// Stand-in for Minecraft's NBT (the game is not served here): a list, or a typed array when it
// has an array type ('B', 'I' or 'L', as SNBT writes [B; ...]).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class ListTag extends CollectionTag<Tag> {
    private final List<Tag> items = new ArrayList<>();
    private final Character arrayType;

    public ListTag(Character arrayType) {
        this.arrayType = arrayType;
    }

    public Character getArrayType() {
        return arrayType;
    }

    public void add(Tag tag) {
        items.add(tag);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<Tag> iterator() {
        return items.iterator();
    }

    @Override
    public String getAsString() {
        // No array prefix is written, unlike Minecraft, which writes e.g. [I;...].
        return items.stream().map(Tag::getAsString).collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag tag && items.equals(tag.items) && Objects.equals(arrayType, tag.arrayType);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }
}
