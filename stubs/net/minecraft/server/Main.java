// Stand-in for the dedicated server with NeoForge loading this mod (neither is served here).
// Arguments: the game dir, then the item ids that the installed mods would register. It creates
// the mod as NeoForge would, loads its lang file, starts the server and the quest file, then runs
// console lines (a leading "/" optional) as the console and ticks every 50 ms; "stop" or the end
// of the input stops the server.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.selbetra.ftbqfix.FTBQuestMissingItemFix;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class Main {
    private Main() {
    }

    /** Everything up to reading the console; tests start the server here too. */
    public static MinecraftServer start(Path gameDir, List<String> itemIds) {
        FMLPaths.setGameDir(gameDir);
        // FTB Quests registers its placeholder item itself.
        registerItem("ftbquests:missing_item");
        itemIds.forEach(Main::registerItem);

        new FTBQuestMissingItemFix(new EventBus(), new ModContainer());
        Language.loadModLanguage(FTBQuestMissingItemFix.MOD_ID);

        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getDispatcher()));
        ServerQuestFile.INSTANCE = new ServerQuestFile();
        ServerQuestFile.INSTANCE.load(false, false);
        return server;
    }

    /** Runs one console line; a refused or unknown command is printed as an error. */
    public static void runCommand(MinecraftServer server, CommandSourceStack source, String command) {
        try {
            server.getDispatcher().execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: <game dir> [item id ...]");
            System.exit(2);
        }
        MinecraftServer server = start(Path.of(args[0]), Arrays.asList(args).subList(1, args.length));
        CommandSourceStack console = server.createCommandSourceStack();
        ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor();
        serverThread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        System.out.println("Server started with config in " + FMLPaths.CONFIGDIR.get().toAbsolutePath().normalize()
                + "; type a command, or stop");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            String stripped = line.strip();
            String command = stripped.startsWith("/") ? stripped.substring(1) : stripped;
            // "stop" is caught here and never reaches the dispatcher; in Minecraft, stop is a
            // registered command that also saves the worlds.
            if (command.equals("stop")) {
                break;
            }
            if (!command.isEmpty()) {
                serverThread.submit(() -> runCommand(server, console, command)).get();
            }
        }
        // Only ServerStoppedEvent is posted; NeoForge posts ServerStoppingEvent before it.
        serverThread.submit(() -> NeoForge.EVENT_BUS.post(new ServerStoppedEvent())).get();
        System.out.println("Server stopped");
        System.exit(0);
    }

    private static void registerItem(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        if (location == null) {
            throw new IllegalArgumentException("Invalid item id: " + id);
        }
        BuiltInRegistries.ITEM.register(location, new Item());
    }
}
