// Stand-in for FTB Quests (not served here): the message that sends a client the quest file.
package dev.ftb.mods.ftbquests.net;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

public record SyncQuestsMessage(ServerQuestFile file) {
}
