// Stand-in for Minecraft's item (the game is not served here): a registered item type.
package net.minecraft.world.item;

public class Item {
}
