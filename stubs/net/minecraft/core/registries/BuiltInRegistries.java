// Stand-in for Minecraft's registries (the game is not served here): the item registry, whose
// default is minecraft:air.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM =
            new DefaultedRegistry<>(ResourceLocation.tryParse("minecraft:air"), new Item());

    private BuiltInRegistries() {
    }
}
