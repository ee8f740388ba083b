// Stand-in for Minecraft's items (the game is not served here): minecraft:air, always registered.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse("minecraft:air"));

    private Items() {
    }
}
