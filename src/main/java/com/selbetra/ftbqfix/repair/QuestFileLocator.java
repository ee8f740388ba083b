/*
 * Finds the single SNBT file for a quest object under config/ftbquests/quests and reads it back
 * for checking. normalizeObjectId turns user input into the canonical 16-hex-digit form. locate
 * lists the type's folder, reads each .snbt file's top-level id through readObjectId, and requires
 * exactly one match that lies inside the folder. readAndValidate re-parses the chosen file and
 * confirms its id has not changed since it was located. Every problem is raised as a
 * UserFacingException that carries a translatable message.
 */
package com.selbetra.ftbqfix.repair;

import com.selbetra.ftbqfix.FTBQuestMissingItemFix;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

public final class QuestFileLocator {
    /**
     * Exactly 16 hex digits, the width of a 64-bit id.
     */
    private static final Pattern OBJECT_ID_PATTERN = Pattern.compile("^[0-9A-Fa-f]{16}$");

    private QuestFileLocator() {
    }

    public static String normalizeObjectId(String input) throws UserFacingException {
        // For example " abcdef0123456789 " becomes "ABCDEF0123456789"; "ABC" fails, and the
        // message quotes the raw input.
        String normalized = input.trim().toUpperCase(Locale.ROOT);
        if (!OBJECT_ID_PATTERN.matcher(normalized).matches()) {
            throw new UserFacingException(Component.translatable("commands.ftbqfix.error.invalid_id", input));
        }
        return normalized;
    }

    public static Path getQuestRoot() {
        return FMLPaths.CONFIGDIR.get().resolve("ftbquests").resolve("quests");
    }

    public static Path locate(RepairTargetType type, String normalizedId) throws UserFacingException {
        Path questRoot = getQuestRoot();
        Path folder = questRoot.resolve(type.folderName());

        if (!Files.isDirectory(folder)) {
            throw new UserFacingException(Component.translatable(
                    "commands.ftbqfix.error.folder_missing",
                    Component.translatable(type.translationKey()),
                    folder.toAbsolutePath().normalize().toString()
            ));
        }

        List<Path> matches = new ArrayList<>();

        try (Stream<Path> paths = Files.list(folder)) {
            // Takes only regular .snbt files directly in the folder, skipping subfolders; symbolic
            // links are excluded separately because isRegularFile follows links by default.
            List<Path> candidates = paths
                    .filter(Files::isRegularFile)
                    .filter(path -> !Files.isSymbolicLink(path))
                    .filter(path -> path.getFileName().toString().endsWith(".snbt"))
                    .toList();

            for (Path path : candidates) {
                // A file that fails to parse or lacks a valid id is logged and skipped, so one bad
                // file does not stop the search; this includes a null parse result, which makes
                // readObjectId throw.
                try {
                    SNBTCompoundTag root = SNBT.tryRead(path);
                    String fileId = readObjectId(root);

                    if (normalizedId.equals(fileId)) {
                        matches.add(path);
                    }
                } catch (Exception exception) {
                    FTBQuestMissingItemFix.LOGGER.error("Failed to inspect FTB Quests file {}", path, exception);
                }
            }
        } catch (IOException exception) {
            // Only a failure to list the folder itself aborts the search; it is wrapped with the
            // folder's absolute path.
            throw new UserFacingException(Component.translatable(
                    "commands.ftbqfix.error.scan_failed",
                    Component.translatable(type.translationKey()),
                    folder.toAbsolutePath().normalize().toString()
            ), exception);
        }

        if (matches.isEmpty()) {
            throw new UserFacingException(Component.translatable(
                    "commands.ftbqfix.error.not_found",
                    Component.translatable(type.translationKey()),
                    normalizedId
            ));
        }

        // Two files that claim the same id are refused instead of picking one, and every path is
        // logged.
        if (matches.size() > 1) {
            FTBQuestMissingItemFix.LOGGER.error(
                    "Multiple {} files have top-level ID {}: {}",
                    type,
                    normalizedId,
                    matches
            );
            throw new UserFacingException(Component.translatable(
                    "commands.ftbqfix.error.duplicate_id",
                    Component.translatable(type.translationKey()),
                    normalizedId
            ));
        }

        // Both paths are made absolute and normalized before the containment check, so relative or
        // ".." segments cannot place the result outside the type folder.
        Path target = matches.getFirst().toAbsolutePath().normalize();
        Path normalizedFolder = folder.toAbsolutePath().normalize();

        if (!target.startsWith(normalizedFolder)) {
            throw new UserFacingException(Component.translatable("commands.ftbqfix.error.unsafe_path"));
        }

        return target;
    }

    /**
     * Returns the parsed root only if the file still parses and still has the id it was located
     * by.
     */
    public static SNBTCompoundTag readAndValidate(Path path, RepairTargetType type, String expectedId) throws UserFacingException {
        try {
            SNBTCompoundTag root = SNBT.tryRead(path);
            if (root == null) {
                throw new UserFacingException(Component.translatable(
                        "commands.ftbqfix.error.parse_failed",
                        path.toString()
                ));
            }

            String actualId = readObjectId(root);
            if (!expectedId.equals(actualId)) {
                throw new UserFacingException(Component.translatable(
                        "commands.ftbqfix.error.id_changed",
                        expectedId,
                        actualId
                ));
            }

            return root;
        } catch (UserFacingException exception) {
            // Rethrown unchanged so the specific message is not replaced by the generic read
            // failure below.
            throw exception;
        } catch (Exception exception) {
            throw new UserFacingException(Component.translatable(
                    "commands.ftbqfix.error.read_failed",
                    Component.translatable(type.translationKey()),
                    path.toString()
            ), exception);
        }
    }

    /**
     * Numeric ids become 16 uppercase hex digits, e.g. 255 gives "00000000000000FF" and -1 gives
     * "FFFFFFFFFFFFFFFF"; string ids must already match the pattern and are uppercased, so both
     * forms compare equal to normalizeObjectId output.
     */
    public static String readObjectId(SNBTCompoundTag root) throws UserFacingException {
        if (root == null) {
            throw new UserFacingException(Component.translatable("commands.ftbqfix.error.empty_file"));
        }

        Tag idTag = root.get("id");
        if (idTag == null) {
            throw new UserFacingException(Component.translatable("commands.ftbqfix.error.missing_top_id"));
        }

        if (idTag instanceof NumericTag numericTag) {
            return String.format(Locale.ROOT, "%016X", numericTag.getAsLong());
        }

        String id = idTag.getAsString().trim();
        if (!OBJECT_ID_PATTERN.matcher(id).matches()) {
            throw new UserFacingException(Component.translatable("commands.ftbqfix.error.invalid_top_id", id));
        }

        return id.toUpperCase(Locale.ROOT);
    }
}
