// Stand-in for FTB Quests (not served here): a reward table, one file in quests/reward_tables.
package dev.ftb.mods.ftbquests.quest.loot;

import dev.ftb.mods.ftbquests.quest.QuestObjectBase;

public class RewardTable extends QuestObjectBase {
    public RewardTable(long id) {
        super(id);
    }
}
