/*
 * Runs a quest file repair in tick-delayed steps on the server thread and allows only one repair
 * at a time. submit claims the in-progress flag and queues runFileRepair for a later tick. When
 * the file changed, that step queues runHotReload, which reloads the quest file, checks that the
 * target came back with the right type, resyncs every player and reports. Each path that ends a
 * repair clears the flag, and server stop empties the queue, the flag and the pending
 * confirmations.
 */
package com.selbetra.ftbqfix.repair;

import com.selbetra.ftbqfix.FTBQuestMissingItemFix;
import com.selbetra.ftbqfix.config.FTBQFixConfig;
import com.selbetra.ftbqfix.confirmation.ConfirmationManager;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftblibrary.util.NetworkHelper;
import dev.ftb.mods.ftbquests.net.SyncEditorPermissionMessage;
import dev.ftb.mods.ftbquests.net.SyncQuestsMessage;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class RepairScheduler {
    /**
     * Shared across submit, every ending path and server stop; while it is set, further submits
     * are refused.
     */
    private static final AtomicBoolean REPAIR_IN_PROGRESS = new AtomicBoolean(false);
    /**
     * Actions waiting for their target tick; they run only from onServerTick.
     */
    private static final Queue<ScheduledAction> SCHEDULED_ACTIONS = new ConcurrentLinkedQueue<>();

    private RepairScheduler() {
    }

    public static boolean submit(CommandSourceStack source, RepairTargetType targetType, String targetId) {
        // compareAndSet checks and claims in one step, so two concurrent submits cannot both start
        // a repair.
        if (!REPAIR_IN_PROGRESS.compareAndSet(false, true)) {
            source.sendFailure(Component.translatable("commands.ftbqfix.error.already_running"));
            return false;
        }

        // The file work runs on a later tick, not inside the command call.
        schedule(source.getServer(), 1, () -> runFileRepair(source, targetType, targetId));
        return true;
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // The size is taken up front, so actions put back or newly scheduled in this pass, such as
        // the hot reload queued by runFileRepair, wait for a later tick and each action is polled
        // at most once per tick.
        int actionCount = SCHEDULED_ACTIONS.size();

        for (int index = 0; index < actionCount; index++) {
            ScheduledAction action = SCHEDULED_ACTIONS.poll();
            if (action == null) {
                return;
            }

            // Actions for another server instance or not yet due go back to the tail; an action
            // scheduled at tick count 100 with delay 1 is due at 101.
            if (action.server() != server || server.getTickCount() < action.executeAtTick()) {
                SCHEDULED_ACTIONS.offer(action);
                continue;
            }

            try {
                action.action().run();
            } catch (Throwable throwable) {
                FTBQuestMissingItemFix.LOGGER.error("Unhandled error in scheduled FTBQFix action", throwable);
                // An exception escaping an action releases the flag so later submits are not
                // blocked for good.
                REPAIR_IN_PROGRESS.set(false);
            }
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        SCHEDULED_ACTIONS.clear();
        REPAIR_IN_PROGRESS.set(false);
        ConfirmationManager.clear();
    }

    private static void runFileRepair(CommandSourceStack source, RepairTargetType targetType, String targetId) {
        try {
            RepairService.FileRepairResult result = RepairService.repairFile(targetType, targetId);

            // Nothing was written, so the repair ends here with a report and no reload.
            if (!result.modified()) {
                sendNoModificationMessage(source, targetType, targetId, result.stats());
                REPAIR_IN_PROGRESS.set(false);
                return;
            }

            // The reload runs one tick after the write, and the flag stays held until it finishes.
            schedule(source.getServer(), 1, () -> runHotReload(source, targetType, targetId, result));
        } catch (UserFacingException exception) {
            sendFailure(source, exception.component(), exception);
            REPAIR_IN_PROGRESS.set(false);
        } catch (Throwable throwable) {
            sendFailure(source, Component.translatable("commands.ftbqfix.error.unexpected"), throwable);
            REPAIR_IN_PROGRESS.set(false);
        }
    }

    private static void runHotReload(
            CommandSourceStack source,
            RepairTargetType targetType,
            String targetId,
            RepairService.FileRepairResult repairResult
    ) {
        try {
            MinecraftServer server = source.getServer();
            ServerQuestFile file = ServerQuestFile.INSTANCE;

            if (file == null) {
                throw new IllegalStateException("ServerQuestFile.INSTANCE is null");
            }

            file.load(true, false);

            // The reloaded object must exist and match the requested type, otherwise the reload is
            // treated as failed.
            QuestObjectBase reloadedObject = findReloadedObject(file, targetId);
            boolean matchesType = switch (targetType) {
                case CHAPTER -> reloadedObject instanceof Chapter;
                case REWARD_TABLE -> reloadedObject instanceof RewardTable;
            };

            if (!matchesType) {
                throw new IllegalStateException("Reloaded target is missing or has the wrong type: " + targetId);
            }

            // After a good reload, every player receives the new quest data, then per-player
            // editor permission and translations.
            NetworkHelper.sendToAll(server, new SyncQuestsMessage(file));

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                NetworkManager.sendToPlayer(player, SyncEditorPermissionMessage.forPlayer(player));
                file.getTranslationManager().sendTranslationsToPlayer(player);
            }

            RepairStats stats = repairResult.stats();
            if (!FTBQFixConfig.SILENT_SUCCESS_MESSAGES.get()) {
                source.sendSuccess(() -> Component.translatable(
                        "commands.ftbqfix.success.repaired",
                        stats.recoveredItems(),
                        stats.skippedItems()
                ).withStyle(ChatFormatting.GREEN), false);

                source.sendSuccess(() -> Component.translatable("commands.ftbqfix.success.backup")
                        .withStyle(ChatFormatting.GRAY), false);
            }

            // The reload notice appears only when both the silent-reload and silent-success
            // options are off.
            if (!FTBQFixConfig.SILENT_RELOAD.get() && !FTBQFixConfig.SILENT_SUCCESS_MESSAGES.get()) {
                source.sendSuccess(() -> Component.translatable("commands.ftbqfix.success.reloaded")
                        .withStyle(ChatFormatting.GREEN), false);
            }
        } catch (Throwable throwable) {
            // The file is already rewritten at this point, so the failure message points to the
            // backup and asks for a restart.
            FTBQuestMissingItemFix.LOGGER.error(
                    "Quest file was repaired, but FTB Quests hot reload failed. Backup: {}",
                    repairResult.backupFile(),
                    throwable
            );

            source.sendFailure(Component.translatable("commands.ftbqfix.error.reload_failed"));
            source.sendFailure(Component.translatable("commands.ftbqfix.error.restart_required"));
            source.sendFailure(Component.translatable(
                    "commands.ftbqfix.error.backup_location",
                    repairResult.backupFile().toString()
            ));
        } finally {
            // Runs on success and failure alike, ending the repair.
            REPAIR_IN_PROGRESS.set(false);
        }
    }

    private static QuestObjectBase findReloadedObject(ServerQuestFile file, String targetId) {
        try {
            // Parsed as unsigned so ids above Long.MAX_VALUE work, e.g. "FFFFFFFFFFFFFFFF" gives
            // -1, matching how readObjectId formats numeric ids.
            long id = Long.parseUnsignedLong(targetId, 16);
            return file.getBase(id);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private static void sendNoModificationMessage(
            CommandSourceStack source,
            RepairTargetType targetType,
            String targetId,
            RepairStats stats
    ) {
        if (FTBQFixConfig.SILENT_SUCCESS_MESSAGES.get()) {
            return;
        }

        // Separates a file with no placeholders at all from one whose placeholders were all
        // skipped.
        if (stats.totalMissingItems() == 0) {
            source.sendSuccess(() -> Component.translatable(
                    "commands.ftbqfix.result.no_missing",
                    Component.translatable(targetType.translationKey()),
                    targetId
            ).withStyle(ChatFormatting.YELLOW), false);
            return;
        }

        source.sendSuccess(() -> Component.translatable(
                "commands.ftbqfix.result.none_recoverable",
                stats.totalMissingItems()
        ).withStyle(ChatFormatting.YELLOW), false);
    }

    private static void sendFailure(CommandSourceStack source, Component message, Throwable throwable) {
        // The message text goes to the log with the stack trace, and the sender sees the
        // translatable message.
        FTBQuestMissingItemFix.LOGGER.error(message.getString(), throwable);
        source.sendFailure(message);
    }

    private static void schedule(MinecraftServer server, int delayTicks, Runnable action) {
        // Math.max puts the due tick at least one tick ahead, so a delay of 0 or less still waits
        // for a later tick.
        SCHEDULED_ACTIONS.offer(new ScheduledAction(server, server.getTickCount() + Math.max(1, delayTicks), action));
    }

    private record ScheduledAction(MinecraftServer server, int executeAtTick, Runnable action) {
    }
}
