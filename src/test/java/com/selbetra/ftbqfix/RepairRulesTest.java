/*
 * Checks the repair rules piece by piece. It calls the id normaliser and the placeholder repairer
 * directly on built trees, and checks through commands how tokens are tied to one sender, used
 * once and expire. It also shows that a failed lookup or a failed reload still releases the repair
 * lock, and that a failed reload reports where the backup is.
 */
package com.selbetra.ftbqfix;

import static com.selbetra.ftbqfix.TestServer.chapter;
import static com.selbetra.ftbqfix.TestServer.placeholder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selbetra.ftbqfix.TestServer.Sender;
import com.selbetra.ftbqfix.repair.MissingItemRepairer;
import com.selbetra.ftbqfix.repair.QuestFileLocator;
import com.selbetra.ftbqfix.repair.RepairStats;
import com.selbetra.ftbqfix.repair.UserFacingException;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftblibrary.snbt.SNBTCompoundTag;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RepairRulesTest {
    /**
     * Holds one recoverable placeholder, so each repair of it recovers 1.
     */
    private static final String ONE_PLACEHOLDER = "{ id: \"1A2B3C4D5E6F7A8B\", icon: " + placeholder("create:cogwheel") + " }";
    private static final String INVALID = "[error] This confirmation is unknown, expired or not yours.";

    @Test
    void idsAreNormalizedFromTextAndNumbers() throws Exception {
        // Text ids are trimmed and upper-cased. Fifteen digits or a non-hex digit throws
        // UserFacingException.
        assertEquals("00AB00CD00EF0012", QuestFileLocator.normalizeObjectId(" 00ab00cd00ef0012 "));
        assertThrows(UserFacingException.class, () -> QuestFileLocator.normalizeObjectId("00ab00cd00ef001"));
        assertThrows(UserFacingException.class, () -> QuestFileLocator.normalizeObjectId("00ab00cd00ef001g"));

        // Numbers become the 16 hex digits of their 64-bit value: 255 gives 00000000000000FF, and
        // -2L gives FFFFFFFFFFFFFFFE by two's complement.
        assertEquals("00000000000000FF", QuestFileLocator.readObjectId(root(new NumericTag(NumericTag.Kind.INT, 255))));
        assertEquals("FFFFFFFFFFFFFFFE", QuestFileLocator.readObjectId(root(new NumericTag(NumericTag.Kind.LONG, -2L))));
        assertEquals("00AB00CD00EF0012", QuestFileLocator.readObjectId(root(StringTag.valueOf("00ab00cd00ef0012"))));
        // A string id must itself have 16 digits, and a compound without an id throws.
        assertThrows(UserFacingException.class, () -> QuestFileLocator.readObjectId(root(StringTag.valueOf("12"))));
        assertThrows(UserFacingException.class, () -> QuestFileLocator.readObjectId(new SNBTCompoundTag()));
    }

    @Test
    void onlyRegisteredItemsOfAllowedNamespacesAreRecovered() throws Exception {
        TestServer.reset("recoverableNamespaces = [\"create\", \"minecraft\", \"ftbquests\"]");
        // Nine placeholders in all. With create, minecraft and ftbquests allowed, 3 are recovered
        // and 2 have descriptions that don't parse, "Not An Id" among them. mekanism:steel is the
        // one refused namespace. The air, missing_item and unknown ids are the 3 unregistered, as
        // the test server lacks them.
        Path file = chapter("rules", "{ id: \"0000000000000001\", items: ["
                + String.join(", ", placeholder("create:cogwheel"), placeholder("12x  create:shaft"),
                        placeholder("0x create:shaft"), placeholder("Not An Id"), placeholder("minecraft:air"),
                        placeholder("ftbquests:missing_item"), placeholder("mekanism:steel"), placeholder("create:unknown"))
                + ", { id: \"ftbquests:missing_item\", components: { \"ftbquests:missing_item\": \"create:shaft\", keep: 1 } }] }");
        SNBTCompoundTag root = SNBT.tryRead(file);

        RepairStats stats = MissingItemRepairer.repair(root);
        assertEquals(9, stats.totalMissingItems());
        assertEquals(3, stats.recoveredItems());
        assertEquals(2, stats.invalidDescriptions());
        assertEquals(1, stats.disallowedNamespaces());
        assertEquals(3, stats.unregisteredItems());
        String written = String.join("\n", SNBT.writeLines(root));
        assertTrue(written.contains("{\n\t\t\tid: \"create:shaft\"\n\t\t}"), written);
        // In the last element only the placeholder's own component is removed, and the keep entry
        // stays beside the restored id.
        assertTrue(written.contains("id: \"create:shaft\"\n\t\t\tcomponents: {\n\t\t\t\tkeep: 1\n\t\t\t}"), written);
        // Analysing the repaired tree again finds nothing left to recover.
        assertEquals(0, MissingItemRepairer.analyze(root).recoverableItems());
    }

    @Test
    void tokensWorkOnceForTheirSenderUntilTheyExpire() throws Exception {
        TestServer.reset("confirmationTimeoutSeconds = 10");
        chapter("start", ONE_PLACEHOLDER);
        Sender console = Sender.console();
        // Both players share name and level but not entity, so the refusal below shows a token is
        // not matched by name alone.
        Sender player = new Sender(2, "Steve", new ServerPlayer(UUID.randomUUID()));
        Sender otherPlayer = new Sender(2, "Steve", new ServerPlayer(UUID.randomUUID()));

        player.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        assertEquals(INVALID, otherPlayer.run("ftbqfix confirm " + player.token()));
        player.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        assertEquals(INVALID, console.run("ftbqfix confirm " + player.token()));

        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        String token = console.token();
        // A token works once: its second use is refused.
        assertEquals("", console.run("ftbqfix confirm " + token));
        assertEquals(INVALID, console.run("ftbqfix confirm " + token));
        // The ticks let the queued repair finish and release the lock before the next request.
        TestServer.tick(2);

        chapter("start", ONE_PLACEHOLDER);
        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        // Sleeping just past the 10-second timeout makes the fresh token expire.
        Thread.sleep(10_100);
        assertEquals(INVALID, console.run("ftbqfix confirm " + console.token()));
    }

    @Test
    void aFailedRepairReleasesTheLock() {
        TestServer.reset("requireConfirmation = false");
        chapter("start", ONE_PLACEHOLDER);
        Sender console = Sender.console();

        // This id has no file, so the request fails on the first tick. The request after it is
        // then accepted instead of meeting the lock.
        console.run("ftbqfix chapter 0000000000000009");
        assertEquals("[error] No Chapter file has the id 0000000000000009.", console.tickAndRead(1));
        assertEquals("", console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B"));
        assertTrue(console.tickAndRead(2).startsWith("Repaired: 1 items recovered"));
    }

    @Test
    void aFailedReloadReportsTheBackup() throws Exception {
        TestServer.reset("requireConfirmation = false");
        Path file = chapter("start", ONE_PLACEHOLDER);
        Sender console = Sender.console();

        console.run("ftbqfix chapter 1A2B3C4D5E6F7A8B");
        // Nothing prints after one tick, and deleting the file now makes the next tick's reload
        // fail.
        assertEquals("", console.tickAndRead(1));
        Files.delete(file);
        String output = console.tickAndRead(1);
        assertTrue(output.startsWith("[error] The file was repaired, but FTB Quests could not reload it.\n"
                + "[error] Restart the server to load the repaired file.\n"
                + "[error] The original file is backed up at "), output);
        // The text after the last " at " is the backup path, which must exist.
        assertTrue(Files.exists(Path.of(output.substring(output.lastIndexOf(" at ") + 4))), output);
        // The failed reload also released the lock, so a new request queues quietly.
        assertEquals("", console.run("ftbqfix chapter 0000000000000009"));
    }

    private static SNBTCompoundTag root(net.minecraft.nbt.Tag id) {
        SNBTCompoundTag root = new SNBTCompoundTag();
        root.put("id", id);
        return root;
    }
}
