// Stand-in for Minecraft's registries (the game is not served here): ids to values and back, with
// a default value for an id it lacks. The start registers what the installed mods would.
package net.minecraft.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new ConcurrentHashMap<>();
    private final Map<T, ResourceLocation> byValue = new ConcurrentHashMap<>();
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(ResourceLocation defaultKey, T defaultValue) {
        this.defaultKey = defaultKey;
        register(defaultKey, defaultValue);
    }

    /** An id registered before keeps its value. */
    public T register(ResourceLocation id, T value) {
        // A duplicate id is quietly ignored here, unlike Minecraft's registry, which throws.
        T existing = byId.putIfAbsent(id, value);
        if (existing != null) {
            return existing;
        }
        byValue.put(value, id);
        return value;
    }

    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    public T get(ResourceLocation id) {
        return byId.getOrDefault(id, byId.get(defaultKey));
    }

    public ResourceLocation getKey(T value) {
        return byValue.getOrDefault(value, defaultKey);
    }
}
