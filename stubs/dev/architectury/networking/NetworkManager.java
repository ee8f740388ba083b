// Stand-in for Architectury's networking (not served here): hands a message to one player.
package dev.architectury.networking;

import net.minecraft.server.level.ServerPlayer;

public final class NetworkManager {
    private NetworkManager() {
    }

    public static void sendToPlayer(ServerPlayer player, Object message) {
        // Only recorded here; Architectury sends it to the player's client.
        player.getReceivedMessages().add(message);
    }
}
