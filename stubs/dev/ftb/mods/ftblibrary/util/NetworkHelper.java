// Stand-in for FTB Library's network helper (not served here): hands a message to every player
// online.
package dev.ftb.mods.ftblibrary.util;

import dev.architectury.networking.NetworkManager;

import net.minecraft.server.MinecraftServer;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    public static void sendToAll(MinecraftServer server, Object message) {
        server.getPlayerList().getPlayers().forEach(player -> NetworkManager.sendToPlayer(player, message));
    }
}
