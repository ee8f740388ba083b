/*
 * Defines the operator-only /ftbqfix command tree with chapter, reward_table, confirm and cancel
 * branches. A chapter or reward_table request normalizes the id. When confirmation is turned off
 * in FTBQFixConfig, it submits straight to RepairScheduler. Otherwise it runs
 * RepairService.preview and, only when recoverable missing items exist, creates a
 * PendingConfirmation through ConfirmationManager and prints clickable confirm and cancel buttons.
 * Those buttons run the confirm and cancel branches, which consume or drop the pending entry for
 * the same command source, so a request must come before its confirmation.
 */
package com.selbetra.ftbqfix.command;

import com.selbetra.ftbqfix.config.FTBQFixConfig;
import com.selbetra.ftbqfix.confirmation.ConfirmationManager;
import com.selbetra.ftbqfix.confirmation.PendingConfirmation;
import com.selbetra.ftbqfix.repair.QuestFileLocator;
import com.selbetra.ftbqfix.repair.RepairScheduler;
import com.selbetra.ftbqfix.repair.RepairService;
import com.selbetra.ftbqfix.repair.RepairStats;
import com.selbetra.ftbqfix.repair.RepairTargetType;
import com.selbetra.ftbqfix.repair.UserFacingException;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers /ftbqfix and routes both automatic and manually confirmed repairs.
 */
public final class FTBQFixCommand {
    private FTBQFixCommand() {}

    /**
     * Permission level 2 gates the whole tree, so every branch inherits it. The id and token
     * arguments use word(), so each accepts a single unquoted word and stops at the first space.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("ftbqfix")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("chapter")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .executes(context -> requestRepair(
                            context.getSource(),
                            RepairTargetType.CHAPTER,
                            StringArgumentType.getString(context, "id"))
                        )
                    )
                )
                .then(Commands.literal("reward_table")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .executes(context -> requestRepair(
                            context.getSource(),
                            RepairTargetType.REWARD_TABLE,
                            StringArgumentType.getString(context, "id"))
                        )
                    )
                )
                .then(Commands.literal("confirm")
                    .then(Commands.argument("token", StringArgumentType.word())
                        .executes(context -> confirmRepair(
                            context.getSource(),
                            StringArgumentType.getString(context, "token"))
                        )
                    )
                )
                .then(Commands.literal("cancel")
                    .executes(context -> cancelRepair(context.getSource()))
                )
        );
    }

    /**
     * Returns a Brigadier result of 1 when the request was handled, including the no-missing and
     * none-recoverable outcomes, and 0 when normalization, preview or submission fails.
     * User-facing exceptions become failure messages instead of propagating.
     */
    private static int requestRepair(CommandSourceStack source, RepairTargetType targetType, String rawId) {
        final String targetId;
        try {
            // Normalizing first means the preview, the confirmation entry and every message all
            // use the same canonical id.
            targetId = QuestFileLocator.normalizeObjectId(rawId);
        } catch (UserFacingException exception) {
            source.sendFailure(exception.component());
            return 0;
        }

        // With confirmation disabled no preview runs here; the scheduler receives the request
        // directly, and its boolean result maps to 1 or 0.
        if (!FTBQFixConfig.REQUIRE_CONFIRMATION.get()) {
            return RepairScheduler.submit(source, targetType, targetId) ? 1 : 0;
        }

        final RepairService.PreviewResult preview;
        try {
            preview = RepairService.preview(targetType, targetId);
        } catch (UserFacingException exception) {
            source.sendFailure(exception.component());
            return 0;
        }

        RepairStats stats = preview.stats();
        // Two early exits avoid creating a confirmation with nothing to do: for example, 5 missing
        // items with 0 recoverable reports the none_recoverable message with 5 and stops.
        if (stats.totalMissingItems() == 0) {
            // The false argument keeps this feedback from being broadcast to other operators, and
            // the supplier builds the component only when it is sent.
            source.sendSuccess(
                () -> Component.translatable("commands.ftbqfix.result.no_missing", Component.translatable(targetType.translationKey()), targetId)
                    .withStyle(ChatFormatting.YELLOW),
                false
            );
            return 1;
        }
        if (stats.recoverableItems() == 0) {
            source.sendSuccess(
                () -> Component.translatable("commands.ftbqfix.result.none_recoverable", stats.totalMissingItems())
                    .withStyle(ChatFormatting.YELLOW),
                false
            );
            return 1;
        }

        // The confirmation is created before the messages because the button row needs its token.
        PendingConfirmation confirmation = ConfirmationManager.create(source, targetType, targetId);
        source.sendSuccess(
            () -> Component.translatable("commands.ftbqfix.confirm.title", Component.translatable(targetType.translationKey()), targetId)
                .withStyle(ChatFormatting.GOLD),
            false
        );
        source.sendSuccess(
            () -> Component.translatable("commands.ftbqfix.confirm.summary", stats.totalMissingItems(), stats.recoverableItems())
                .withStyle(ChatFormatting.YELLOW),
            false
        );
        source.sendSuccess(
            () -> Component.translatable("commands.ftbqfix.confirm.warning").withStyle(ChatFormatting.YELLOW),
            false
        );
        source.sendSuccess(() -> createConfirmationButtons(confirmation), false);
        return 1;
    }

    private static int confirmRepair(CommandSourceStack source, String token) {
        // consume looks up the token for this source; a null result, whatever its cause, is
        // reported as an invalid confirmation and nothing is submitted.
        PendingConfirmation confirmation = ConfirmationManager.consume(source, token);
        if (confirmation == null) {
            source.sendFailure(Component.translatable("commands.ftbqfix.error.invalid_confirmation"));
            return 0;
        }
        // The stored type and id are used rather than anything retyped, so the repair targets what
        // was previewed.
        return RepairScheduler.submit(source, confirmation.targetType(), confirmation.targetId()) ? 1 : 0;
    }

    private static int cancelRepair(CommandSourceStack source) {
        // Cancellation is keyed by source rather than by token, so the cancel button needs no
        // argument.
        boolean removed = ConfirmationManager.removeForSource(source);
        if (!removed) {
            source.sendFailure(Component.translatable("commands.ftbqfix.error.no_confirmation"));
            return 0;
        }
        source.sendSuccess(
            () -> Component.translatable("commands.ftbqfix.confirm.cancelled")
                .withStyle(ChatFormatting.YELLOW),
            false
        );
        return 1;
    }

    /**
     * Builds one chat line of two clickable buttons separated by a space. Clicking confirm runs
     * /ftbqfix confirm followed by the token, which must therefore parse as a single word;
     * hovering over it shows the target type and id. Clicking cancel runs /ftbqfix cancel.
     */
    private static MutableComponent createConfirmationButtons(PendingConfirmation confirmation) {
        MutableComponent confirmButton = Component.translatable("commands.ftbqfix.confirm.button.confirm")
            .withStyle(style -> style
                .withColor(ChatFormatting.GREEN)
                .withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ftbqfix confirm " + confirmation.token()))
                .withHoverEvent(new HoverEvent(
                    HoverEvent.Action.SHOW_TEXT,
                    Component.translatable("commands.ftbqfix.confirm.hover.confirm",
                        Component.translatable(confirmation.targetType().translationKey()),
                        confirmation.targetId()
                    )
                ))
            );

        MutableComponent cancelButton = Component.translatable("commands.ftbqfix.confirm.button.cancel")
            .withStyle(style -> style
                .withColor(ChatFormatting.RED)
                .withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/ftbqfix cancel"))
                .withHoverEvent(new HoverEvent(
                    HoverEvent.Action.SHOW_TEXT,
                    Component.translatable("commands.ftbqfix.confirm.hover.cancel")
                ))
            );

        return Component.empty()
            .append(confirmButton)
            .append(Component.literal(" "))
            .append(cancelButton);
    }
}
