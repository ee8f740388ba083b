// Stand-in for FTB Quests (not served here): a chapter, one file in quests/chapters.
package dev.ftb.mods.ftbquests.quest;

public class Chapter extends QuestObjectBase {
    public Chapter(long id) {
        super(id);
    }
}
