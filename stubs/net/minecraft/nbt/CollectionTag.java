// Stand-in for Minecraft's NBT (the game is not served here): tags that hold other tags in order.
package net.minecraft.nbt;

public abstract class CollectionTag<T extends Tag> implements Tag, Iterable<T> {
}
