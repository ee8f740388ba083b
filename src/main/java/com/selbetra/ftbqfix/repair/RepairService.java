/*
 * Previews and applies missing-item repairs to one quest file on disk. preview only locates,
 * parses and analyzes the file. repairFile first calls saveNow on the live quest file, keeps the
 * file's raw bytes, repairs the parsed tree, and writes a verified backup under the config
 * directory. It then writes the repaired tree to a temporary file beside the target, re-checks it,
 * and moves it over the target only if the target still matches the kept bytes. Every failure
 * reaches the caller as a UserFacingException with a translatable message.
 */
package com.selbetra.ftbqfix.repair;

import com.selbetra.ftbqfix.FTBQuestMissingItemFix;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;

public final class RepairService {
	/**
	 * Backup folder names start with this timestamp, which has one-second resolution; the UUID
	 * suffix added in createBackupPath keeps two repairs in the same second apart.
	 */
	private static final DateTimeFormatter BACKUP_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

	private RepairService() {
	}

	/**
	 * Read-only: nothing is saved or written, and the stats are whatever analyze reports for the
	 * file as it is on disk now.
	 */
	public static PreviewResult preview(RepairTargetType type, String targetId) throws UserFacingException {
		Path targetFile = QuestFileLocator.locate(type, targetId);
		var root = QuestFileLocator.readAndValidate(targetFile, type, targetId);
		RepairStats stats = MissingItemRepairer.analyze(root);

		return new PreviewResult(targetFile, stats);
	}

	/**
	 * Returns modified=false with a null backup when analyze finds zero recoverable items;
	 * otherwise it either replaces the target and returns modified=true, or throws.
	 */
	public static FileRepairResult repairFile(RepairTargetType type, String targetId) throws UserFacingException {
		ServerQuestFile questFile = ServerQuestFile.INSTANCE;
		if (questFile == null) {
			throw new UserFacingException(Component.translatable("commands.ftbqfix.error.not_initialized"));
		}

		// Any exception from saveNow stops the repair before the target is read, so nothing on
		// disk is touched.
		try {
			questFile.saveNow();
		} catch (Exception exception) {
			throw new UserFacingException(Component.translatable("commands.ftbqfix.error.save_before_repair_failed"),
				exception);
		}

		Path targetFile = QuestFileLocator.locate(type, targetId);
		// These bytes are kept unparsed so the backup is byte-identical and the later
		// concurrent-change check compares exact content.
		byte[] originalBytes = readOriginalBytes(targetFile);
		var root = QuestFileLocator.readAndValidate(targetFile, type, targetId);
		RepairStats previewStats = MissingItemRepairer.analyze(root);
		if (previewStats.recoverableItems() == 0) {
			return new FileRepairResult(targetFile, null, previewStats, false);
		}

		RepairStats repairStats = MissingItemRepairer.repair(root);
		// repair must recover exactly as many items as analyze predicted on the same tree; any
		// difference aborts before a backup or temporary file exists.
		if (repairStats.recoveredItems() != previewStats.recoverableItems()) {
			throw new UserFacingException(Component.translatable("commands.ftbqfix.error.count_mismatch"));
		}

		Path backupFile = createBackupPath(targetFile);
		Path temporaryFile = createTemporaryPath(targetFile);
		// This flag is set only after the move succeeds, and the catch and finally blocks use it
		// to decide whether to restore the target and whether to delete the temporary file.
		boolean replacementCompleted = false;

		try {
			// CREATE_NEW fails rather than overwrite an existing file.
			Files.write(backupFile, originalBytes, StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
			// The backup is read back and compared before anything else is written, so the repair
			// never goes on without a matching copy.
			byte[] backupBytes = Files.readAllBytes(backupFile);
			if (!Arrays.equals(originalBytes, backupBytes)) {
				throw new UserFacingException(Component.translatable("commands.ftbqfix.error.backup_verify_failed"));
			}

			Files.write(temporaryFile, SNBT.writeLines(root), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE);
			validateTemporaryFile(temporaryFile, type, targetId, repairStats.recoveredItems());

			// Aborts if the target changed on disk after originalBytes were read, so edits made in
			// the meantime are not overwritten.
			byte[] currentOriginalBytes = Files.readAllBytes(targetFile);
			if (!Arrays.equals(originalBytes, currentOriginalBytes)) {
				throw new UserFacingException(Component.translatable("commands.ftbqfix.error.concurrent_modification"));
			}

			replaceAtomically(temporaryFile, targetFile);
			replacementCompleted = true;

			FTBQuestMissingItemFix.LOGGER.info(
				"Repaired FTB Quests target {} {} in file {}. Recovered {}, skipped {}, backup: {}",
				type,
				targetId,
				targetFile,
				repairStats.recoveredItems(),
				repairStats.skippedItems(),
				backupFile
			);

			return new FileRepairResult(targetFile, backupFile, repairStats, true);
		} catch (UserFacingException exception) {
			throw exception;
		} catch (Exception exception) {
			// Restores only when the target has vanished and a backup exists; a target that still
			// exists is left as it is.
			if (!replacementCompleted && !Files.exists(targetFile) && Files.exists(backupFile)) {
				try {
					Files.copy(backupFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
				} catch (Exception restoreException) {
					FTBQuestMissingItemFix.LOGGER.error("CRITICAL: Failed to restore {} from backup {}", targetFile,
						backupFile, restoreException);
				}
			}

			throw new UserFacingException(
				Component.translatable("commands.ftbqfix.error.safe_write_failed", backupFile.toString()),
				exception
			);
		} finally {
			// On every failure path the temporary file is removed; after a successful move it no
			// longer exists under that name.
			if (!replacementCompleted) {
				try {
					Files.deleteIfExists(temporaryFile);
				} catch (IOException exception) {
					FTBQuestMissingItemFix.LOGGER
						.warn("Failed to remove temporary file {}", temporaryFile, exception);
				}
			}
		}
	}

	/**
	 * Wraps the read so that an IOException becomes a message naming the file.
	 */
	private static byte[] readOriginalBytes(Path targetFile) throws UserFacingException {
		try {
			return Files.readAllBytes(targetFile);
		} catch (IOException exception) {
			throw new UserFacingException(
				Component.translatable("commands.ftbqfix.error.original_read_failed", targetFile.toString()),
				exception
			);
		}
	}

	private static void validateTemporaryFile(
		Path temporaryFile,
		RepairTargetType type,
		String targetId,
		int expectedRecoveredItems
	) throws UserFacingException {
		// Only the sign of the count is checked; a non-positive expectation means nothing should
		// have been written.
		if (expectedRecoveredItems <= 0) {
			throw new UserFacingException(Component.translatable("commands.ftbqfix.error.invalid_expected_count"));
		}

		// The temporary file must parse and validate as the same target and show zero recoverable
		// items; otherwise the target is not replaced.
		var validatedRoot = QuestFileLocator.readAndValidate(temporaryFile, type, targetId);
		RepairStats remainingStats = MissingItemRepairer.analyze(validatedRoot);
		if (remainingStats.recoverableItems() != 0) {
			throw new UserFacingException(Component.translatable(
				"commands.ftbqfix.error.temp_validation_failed",
				remainingStats.recoverableItems()
			));
		}
	}

	/**
	 * Example: with config root /cfg and target /cfg/quests/chapters/a.snbt, the backup is
	 * /cfg/ftbqfix/backups/<timestamp>-<8 UUID chars>/quests/chapters/a.snbt. Targets outside the
	 * config root are refused, so the relative part always stays inside the backup folder.
	 */
	private static Path createBackupPath(Path targetFile) throws UserFacingException {
		Path configRoot = FMLPaths.CONFIGDIR.get().toAbsolutePath().normalize();
		Path normalizedTarget = targetFile.toAbsolutePath().normalize();
		if (!normalizedTarget.startsWith(configRoot)) {
			throw new UserFacingException(Component.translatable("commands.ftbqfix.error.outside_config"));
		}

		String timestamp = LocalDateTime.now().format(BACKUP_TIME_FORMAT);
		String uniqueSuffix = UUID.randomUUID().toString().substring(0, 8);
		Path relativePath = configRoot.relativize(normalizedTarget);
		Path backupFile = configRoot
			.resolve("ftbqfix")
			.resolve("backups")
			.resolve(timestamp + "-" + uniqueSuffix)
			.resolve(relativePath);

		try {
			Files.createDirectories(backupFile.getParent());
			return backupFile;
		} catch (IOException exception) {
			throw new UserFacingException(Component.translatable(
				"commands.ftbqfix.error.backup_directory_failed",
				backupFile.getParent().toString()
			), exception);
		}
	}

	private static Path createTemporaryPath(Path targetFile) {
		// The temporary file sits in the target's own directory, so the later move stays within
		// one directory; the full UUID keeps concurrent repairs from colliding.
		String temporaryName = targetFile.getFileName() + ".ftbqfix-" + UUID.randomUUID() + ".tmp";
		return targetFile.getParent().resolve(temporaryName);
	}

	private static void replaceAtomically(Path temporaryFile, Path targetFile) throws IOException {
		try {
			Files.move(temporaryFile, targetFile, StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException exception) {
			Files.move(temporaryFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	public record PreviewResult(Path targetFile, RepairStats stats) {
	}

	/**
	 * backupFile is null whenever modified is false.
	 */
	public record FileRepairResult(Path targetFile, Path backupFile, RepairStats stats, boolean modified) {
	}
}
