// Stand-in for Minecraft's NBT (the game is not served here): a tag of a quest file.
package net.minecraft.nbt;

public interface Tag {
    String getAsString();
}
