// Stand-in for FTB Quests' server quest file (not served here). load() reads the chapter and
// reward table files under config/ftbquests/quests and indexes each by its top-level id (16 hex
// digits as a string, or a number); the start creates and loads INSTANCE.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.translation.TranslationManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongFunction;
import java.util.stream.Stream;

import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.fml.loading.FMLPaths;

public class ServerQuestFile {
    public static ServerQuestFile INSTANCE;

    private final Map<Long, QuestObjectBase> objects = new ConcurrentHashMap<>();
    private final TranslationManager translationManager = new TranslationManager();

    /** The stand-in holds no edits that differ from disk, so there is nothing to write. */
    public void saveNow() {
    }

    /** Both flags are the caller's; this stand-in reads the files the same way either way. */
    public void load(boolean reload, boolean notify) {
        objects.clear();
        index("chapters", Chapter::new);
        index("reward_tables", RewardTable::new);
    }

    public QuestObjectBase getBase(long id) {
        return objects.get(id);
    }

    public TranslationManager getTranslationManager() {
        return translationManager;
    }

    private void index(String folderName, LongFunction<QuestObjectBase> factory) {
        Path folder = FMLPaths.CONFIGDIR.get().resolve("ftbquests").resolve("quests").resolve(folderName);
        if (!Files.isDirectory(folder)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> paths = Files.list(folder)) {
            files = paths.filter(path -> path.getFileName().toString().endsWith(".snbt")).toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (Path file : files) {
            SNBTCompoundTag root = SNBT.tryRead(file);
            Tag id = root == null ? null : root.get("id");
            if (id instanceof NumericTag number) {
                objects.put(number.getAsLong(), factory.apply(number.getAsLong()));
            } else if (id instanceof StringTag text && text.getAsString().matches("[0-9A-Fa-f]{16}")) {
                long value = Long.parseUnsignedLong(text.getAsString(), 16);
                objects.put(value, factory.apply(value));
            }
        }
    }
}
