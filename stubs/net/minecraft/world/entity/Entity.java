// Stand-in for Minecraft's entity (the game is not served here): something with a UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private final UUID uuid;

    /**
     * A real entity is built from an entity type and level, not a UUID.
     */
    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
