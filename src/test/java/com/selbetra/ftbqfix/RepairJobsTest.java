/*
 * End-to-end tests of the ftbqfix commands on the shared TestServer. Each test resets the server
 * and config, writes Chapter or reward-table files, runs commands as a Sender, and checks four
 * things: the printed text, the rewritten file, its backup and the messages players receive. A
 * request prints a preview whose Confirm button carries a token. Confirming with that token prints
 * nothing at once; the repair and its report come on later server ticks, so results are read with
 * tickAndRead. Some tests turn confirmation off so a request queues directly.
 */
package com.selbetra.ftbqfix;

import static com.selbetra.ftbqfix.TestServer.chapter;
import static com.selbetra.ftbqfix.TestServer.placeholder;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selbetra.ftbqfix.TestServer.Sender;

import dev.ftb.mods.ftbquests.net.SyncEditorPermissionMessage;
import dev.ftb.mods.ftbquests.net.SyncQuestsMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

class RepairJobsTest {
    /**
     * Four placeholders: the cogwheel icon, 8x shaft, mekanism:steel and create:unknown. The
     * default namespace list is ["create"] and the test server knows only the cogwheel and the
     * shaft, so only the first two are recoverable. Steel's namespace is refused and unknown is
     * not a known item, which gives the 4 missing, 2 recoverable and 2 skipped expected below.
     */
    static final String CHAPTER = "{\n\tid: \"1A2B3C4D5E6F7A8B\"\n\ttitle: \"Start\"\n\ticon: " + placeholder("create:cogwheel")
            + "\n\tquests: [{ tasks: [{ item: " + placeholder("8x create:shaft") + " }, { item: "
            + placeholder("mekanism:steel") + " }, { item: " + placeholder("create:unknown") + " }] }]\n}\n";

    @Test
    void chapterPreviewShowsCountsAndButtons() {
        TestServer.reset();
        chapter("start", CHAPTER);
        chapter("clean", "{ id: \"AAAAAAAAAAAAAAAA\", quests: [ ] }");
        // Its one placeholder is in the thermal namespace, which the default list refuses, so it
        // is counted but not recoverable.
        chapter("lost", "{ id: \"BBBBBBBBBBBBBBBB\", icon: " + placeholder("thermal:gear") + " }");
        Sender console = Sender.console();

        String preview = console.run("ftbqfix chapter 1a2b3c4d5e6f7a8b");
        assertTrue(preview.startsWith("Chapter 1A2B3C4D5E6F7A8B: repair its Missing Item placeholders?\n"
                + "Missing items: 4, recoverable: 2\nThe file will be rewritten"), preview);
        // The Confirm text carries the token that Sender.token() pulls from this same output.
        assertTrue(preview.contains("[Confirm] runs: /ftbqfix confirm " + console.token()), preview);
        assertTrue(preview.endsWith("[Cancel] runs: /ftbqfix cancel"), preview);
        assertEquals("Chapter AAAAAAAAAAAAAAAA has no Missing Item placeholders.", console.run("ftbqfix chapter AAAAAAAAAAAAAAAA"));
        assertEquals("1 Missing Item placeholders found, but none can be recovered.",
                console.run("ftbqfix chapter BBBBBBBBBBBBBBBB"));
    }

    @Test
    void requestsFailWithTheirErrors() {
        TestServer.reset();
        Sender console = Sender.console();
        // The id is checked before any file is searched. The second request fails because reset
        // deleted the whole config folder, so no chapters folder exists yet.
        assertEquals("[error] Invalid id 'xyz': expected 16 hexadecimal digits.", console.run("ftbqfix chapter xyz"));
        assertTrue(console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B").startsWith("[error] Chapter folder not found: "));

        // These two ids differ only in case and normalise to the same id, which is refused as
        // ambiguous instead of picking one.
        chapter("one", "{ id: \"CCCCCCCCCCCCCCCC\" }");
        chapter("two", "{ id: \"cccccccccccccccc\" }");
        // The unterminated string makes SNBT.tryRead give null, so this file is passed over and
        // its id counts as not found.
        chapter("broken", "{ id: \"DDDDDDDDDDDDDDDD\", title: \"unterminated }");
        assertEquals("[error] More than one Chapter file has the id CCCCCCCCCCCCCCCC; nothing was changed.",
                console.run("ftbqfix chapter CCCCCCCCCCCCCCCC"));
        assertEquals("[error] No Chapter file has the id DDDDDDDDDDDDDDDD.", console.run("ftbqfix chapter DDDDDDDDDDDDDDDD"));
    }

    @Test
    void confirmRepairsWithBackupAndReloadsForThePlayers() throws Exception {
        TestServer.reset();
        Path file = chapter("start", CHAPTER);
        byte[] original = Files.readAllBytes(file);
        // The player receives the reload's sync messages. The finally block removes it because
        // every test shares the server.
        ServerPlayer player = new ServerPlayer(UUID.randomUUID());
        TestServer.SERVER.getPlayerList().getPlayers().add(player);
        Sender console = Sender.console();
        try {
            console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
            assertEquals("", console.run("ftbqfix confirm " + console.token()));
            assertEquals("Repaired: 2 items recovered, 2 skipped.\n"
                    + "The original file was backed up under config/ftbqfix/backups.\nFTB Quests reloaded.",
                    console.tickAndRead(2));
        } finally {
            TestServer.SERVER.getPlayerList().getPlayers().remove(player);
        }

        String repaired = Files.readString(file);
        assertTrue(repaired.contains("icon: {\n\t\tid: \"create:cogwheel\"\n\t}"), repaired);
        assertTrue(repaired.contains("id: \"create:shaft\""), repaired);
        assertTrue(repaired.contains("\"ftbquests:missing_item\": \"mekanism:steel\""), repaired);
        assertTrue(repaired.contains("\"ftbquests:missing_item\": \"create:unknown\""), repaired);
        try (Stream<Path> files = Files.walk(TestServer.GAME_DIR.resolve("config/ftbqfix/backups"))) {
            Path backup = files.filter(Files::isRegularFile).findFirst().orElseThrow();
            // The backup folder name is digits, dashes or underscores plus eight word characters,
            // and below it the file keeps its path from config.
            assertTrue(backup.toString().matches(".*/backups/[0-9_-]+-\\w{8}/ftbquests/quests/chapters/start\\.snbt"), backup.toString());
            assertArrayEquals(original, Files.readAllBytes(backup));
        }
        try (Stream<Path> files = Files.list(file.getParent())) {
            // Only the chapter is left in its folder, so no temporary or backup file is written
            // beside it.
            assertEquals(List.of(file), files.toList());
        }
        // Three messages arrive, the quest sync first and the editor permission sync second; the
        // third is not checked.
        List<Object> received = player.getReceivedMessages();
        assertTrue(received.get(0) instanceof SyncQuestsMessage, received.toString());
        assertTrue(received.get(1) instanceof SyncEditorPermissionMessage, received.toString());
        assertEquals(3, received.size());
    }

    @Test
    void rewardTableWithNumericIdIsRepaired() throws Exception {
        TestServer.reset();
        // The id is stored as the long 255 and is matched by its 16-digit form 00000000000000FF.
        Path table = TestServer.write("config/ftbquests/quests/reward_tables/loot.snbt",
                "{ id: 255L, rewards: [{ item: " + placeholder("create:shaft") + " }] }");
        Sender console = Sender.console();

        assertTrue(console.run("ftbqfix reward_table 00000000000000ff").startsWith("Reward table 00000000000000FF: "));
        console.run("ftbqfix confirm " + console.token());
        assertTrue(console.tickAndRead(2).startsWith("Repaired: 1 items recovered, 0 skipped."));
        assertTrue(Files.readString(table).contains("item: {\n\t\t\t\tid: \"create:shaft\"\n\t\t\t}"));
    }

    @Test
    void cancelDropsThePendingConfirmation() {
        TestServer.reset();
        chapter("start", CHAPTER);
        Sender console = Sender.console();
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        String token = console.token();

        // Cancel drops the pending token, so confirming with it fails and a second cancel finds
        // nothing.
        assertEquals("Repair cancelled.", console.run("ftbqfix cancel"));
        assertEquals("[error] This confirmation is unknown, expired or not yours.", console.run("ftbqfix confirm " + token));
        assertEquals("[error] You have no pending confirmation.", console.run("ftbqfix cancel"));
    }

    @Test
    void withoutConfirmationTheRepairIsQueuedAtOnce() {
        TestServer.reset("requireConfirmation = false");
        chapter("start", CHAPTER);
        chapter("clean", "{ id: \"AAAAAAAAAAAAAAAA\" }");
        Sender console = Sender.console();

        // With confirmation off, the request prints nothing and queues at once. A second request
        // before the ticks run meets the running-repair lock.
        assertEquals("", console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B"));
        assertEquals("[error] A repair is already running.", console.run("ftbqfix chapter AAAAAAAAAAAAAAAA"));
        assertTrue(console.tickAndRead(2).startsWith("Repaired: 2 items recovered, 2 skipped."));
        // On the repaired file the two skipped placeholders remain and none is recoverable. Such a
        // report needs one tick rather than two.
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        assertEquals("2 Missing Item placeholders found, but none can be recovered.", console.tickAndRead(1));
        console.run("ftbqfix chapter AAAAAAAAAAAAAAAA");
        assertEquals("Chapter AAAAAAAAAAAAAAAA has no Missing Item placeholders.", console.tickAndRead(1));
    }

    @Test
    void configNormalizesNamespacesSilencesSuccessAndFallsBackToDefaults() throws Exception {
        // Two namespaces differ from "create" only by case and spaces, yet create items still
        // recover below. The timeout 5 and the string "yes" are not kept: the file read back holds
        // the defaults 60 and false.
        TestServer.reset("recoverableNamespaces = [\" Create \", \"CREATE\", \"Mekanism\"]", "requireConfirmation = false",
                "silentSuccessMessages = true", "confirmationTimeoutSeconds = 5", "silentReload = \"yes\"");
        String config = Files.readString(TestServer.GAME_DIR.resolve("config/ftbqfix-common.toml"));
        assertTrue(config.contains("confirmationTimeoutSeconds = 60") && config.contains("silentReload = false"), config);
        chapter("start", CHAPTER);
        Sender console = Sender.console();

        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        // Success is silent, so nothing prints although the file was repaired. The error after the
        // next request still prints.
        assertEquals("", console.tickAndRead(2));
        assertTrue(Files.readString(TestServer.QUESTS.resolve("chapters/start.snbt")).contains("id: \"create:cogwheel\""));
        console.run("ftbqfix chapter 0000000000000001");
        assertTrue(console.tickAndRead(1).startsWith("[error] No Chapter file has the id"));

        // An entry that is not a valid namespace still leaves create items recoverable, and
        // silentReload drops the reload line from the report.
        TestServer.reset("recoverableNamespaces = [\"create\", \"not valid!\"]", "silentReload = true");
        chapter("start", CHAPTER);
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        console.run("ftbqfix confirm " + console.token());
        assertEquals("Repaired: 2 items recovered, 2 skipped.\n"
                + "The original file was backed up under config/ftbqfix/backups.", console.tickAndRead(2));
    }

    @Test
    void serverStopDropsPendingWorkLockAndConfirmations() throws Exception {
        TestServer.reset();
        Path file = chapter("start", CHAPTER);
        Sender console = Sender.console();
        // One repair is confirmed and queued, and a second preview follows before any tick. The
        // stop must drop both the queued work and that token.
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        console.run("ftbqfix confirm " + console.token());
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        String token = console.token();

        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        // No report comes and the file is unchanged, so the queued repair was dropped.
        assertEquals("", console.tickAndRead(2));
        assertEquals(CHAPTER, Files.readString(file));
        assertEquals("[error] This confirmation is unknown, expired or not yours.", console.run("ftbqfix confirm " + token));
        // The stop released the lock, so a fresh request and confirm succeed.
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        assertNotNull(console.token());
        console.run("ftbqfix confirm " + console.token());
        assertTrue(console.tickAndRead(2).startsWith("Repaired: 2 items recovered"));
    }
}
