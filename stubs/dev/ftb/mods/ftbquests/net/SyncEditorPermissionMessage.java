// Stand-in for FTB Quests (not served here): the message that tells a client whether its player
// may edit quests; the stand-in knows no editors, so it carries only the player.
package dev.ftb.mods.ftbquests.net;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public record SyncEditorPermissionMessage(UUID player) {
    public static SyncEditorPermissionMessage forPlayer(ServerPlayer player) {
        return new SyncEditorPermissionMessage(player.getUUID());
    }
}
