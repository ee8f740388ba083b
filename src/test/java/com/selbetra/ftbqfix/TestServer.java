/*
 * Starts one server for the whole run in a temporary game folder, and gives the tests helpers to
 * reset state, write quest files and build Missing Item placeholders. Sender wraps a command
 * source whose printed lines are collected. Before a command or a batch of ticks the list is
 * cleared, so each call returns only what that step printed.
 */
package com.selbetra.ftbqfix;

import com.selbetra.ftbqfix.config.FTBQFixConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/** The server and the mod joined by the start's own code, once for all tests, in a temporary game dir. */
final class TestServer {
    /**
     * Static fields initialise in order, so the folder must exist before the server below starts
     * in it.
     */
    static final Path GAME_DIR = createGameDir();
    /**
     * Started once per JVM and shared by every test, hence each test calls reset first.
     */
    static final MinecraftServer SERVER = Main.start(GAME_DIR, List.of("create:cogwheel", "create:shaft"));
    static final Path QUESTS = GAME_DIR.resolve("config/ftbquests/quests");
    /**
     * Takes the first non-space word after the command in the Confirm text.
     */
    private static final Pattern TOKEN = Pattern.compile("/ftbqfix confirm (\\S+)");

    private TestServer() {
    }

    /** Drops what a test left, as a server stop does, and loads the config file from the given settings. */
    static void reset(String... settings) {
        // Tests show the stop clears queued repairs, the lock and confirmations.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        // Removing config also removes earlier tests' quest files and backups.
        delete(GAME_DIR.resolve("config"));
        // With no settings the section is empty and every value takes its default.
        write("config/ftbqfix-common.toml", "[repair]\n" + String.join("\n", settings) + "\n");
        new ModContainer().registerConfig(ModConfig.Type.COMMON, FTBQFixConfig.SPEC, "ftbqfix-common.toml");
    }

    static Path write(String relativePath, String content) {
        Path file = GAME_DIR.resolve(relativePath);
        try {
            Files.createDirectories(file.getParent());
            return Files.writeString(file, content);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    static Path chapter(String name, String content) {
        return write("config/ftbquests/quests/chapters/" + name + ".snbt", content);
    }

    static String placeholder(String description) {
        return "{ id: \"ftbquests:missing_item\", components: { \"ftbquests:missing_item\": \"" + description + "\" } }";
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.tick();
        }
    }

    static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            // Reverse order lists each path after its contents, so files go before their folders.
            for (Path each : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(each);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static Path createGameDir() {
        try {
            return Files.createTempDirectory("ftbqfix-game");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A command sender whose messages are kept as the console prints them. */
    static final class Sender {
        final List<String> lines = new ArrayList<>();
        final CommandSourceStack source;

        Sender(int permissionLevel, String name, Entity entity) {
            // Failures are printed with the "[error] " prefix the tests compare against.
            source = new CommandSourceStack((message, failure) -> lines.add(MinecraftServer.consoleText(message, failure)),
                    SERVER, permissionLevel, name, entity);
        }

        static Sender console() {
            return new Sender(4, "Server", null);
        }

        /** Runs the command and gives what it printed. */
        String run(String command) {
            lines.clear();
            Main.runCommand(SERVER, source, command);
            return output();
        }

        /** Ticks the server and gives what was printed meanwhile. */
        String tickAndRead(int ticks) {
            lines.clear();
            tick(ticks);
            return output();
        }

        String output() {
            return String.join("\n", lines);
        }

        String token() {
            Matcher matcher = TOKEN.matcher(output());
            // Null when no printed line holds a Confirm command.
            return matcher.find() ? matcher.group(1) : null;
        }
    }
}
