// Stand-in for Minecraft's player (the game is not served here): keeps the messages sent to it.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    /**
     * The real player sends messages over the network; this one keeps them.
     */
    private final List<Object> receivedMessages = new CopyOnWriteArrayList<>();

    public ServerPlayer(UUID uuid) {
        super(uuid);
    }

    public List<Object> getReceivedMessages() {
        return receivedMessages;
    }
}
