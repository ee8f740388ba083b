/*
 * Mod entry point: on construction it registers the common config spec under the file
 * ftbqfix-common.toml, then hooks the command registration handler and the repair scheduler's
 * server-tick and server-stopped handlers onto the NeoForge game event bus.
 */
package com.selbetra.ftbqfix;

import com.selbetra.ftbqfix.command.FTBQFixCommand;
import com.selbetra.ftbqfix.config.FTBQFixConfig;
import com.selbetra.ftbqfix.repair.RepairScheduler;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(FTBQuestMissingItemFix.MOD_ID)
public final class FTBQuestMissingItemFix {
    public static final String MOD_ID = "ftbqfix";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Listeners are given as method references, so each handler's event type is inferred from its
     * parameter type.
     */
    public FTBQuestMissingItemFix(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, FTBQFixConfig.SPEC, MOD_ID + "-common.toml");
        NeoForge.EVENT_BUS.addListener(FTBQFixCommand::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(RepairScheduler::onServerTick);
        NeoForge.EVENT_BUS.addListener(RepairScheduler::onServerStopped);
    }
}
