// Stand-in for FTB Quests (not served here): an object of the quest file, known by its id.
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObjectBase {
    public final long id;

    protected QuestObjectBase(long id) {
        this.id = id;
    }
}
