// Stand-in for FTB Quests (not served here): the quest texts a client is sent. It holds none of
// its own here; a player is handed the manager as its translation sync.
package dev.ftb.mods.ftbquests.quest.translation;

import dev.architectury.networking.NetworkManager;

import net.minecraft.server.level.ServerPlayer;

public class TranslationManager {
    public void sendTranslationsToPlayer(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, this);
    }
}
