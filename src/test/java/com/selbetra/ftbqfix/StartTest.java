/*
 * Checks that a fresh start writes each repair setting's default into the config file, and that a
 * level-2 sender reaches the command while a level-1 sender doesn't.
 */
package com.selbetra.ftbqfix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startWritesTheConfigAndGivesTheCommandToLevelTwo() throws Exception {
        TestServer.reset();
        String config = Files.readString(TestServer.GAME_DIR.resolve("config/ftbqfix-common.toml"));
        String repair = config.substring(config.indexOf("[repair]"));
        for (String setting : new String[] {"recoverableNamespaces = [\"create\"]", "requireConfirmation = true",
                "confirmationTimeoutSeconds = 60", "silentReload = false", "silentSuccessMessages = false",
                "verboseLogging = true"}) {
            assertTrue(repair.contains(setting), setting);
        }

        assertEquals("[error] You have no pending confirmation.",
                new TestServer.Sender(2, "operator", null).run("ftbqfix cancel"));
        // The level-1 sender gets the unknown-command error, as though the command were not there.
        assertEquals("[error] Unknown or incomplete command: ftbqfix cancel",
                new TestServer.Sender(1, "player", null).run("ftbqfix cancel"));
    }
}
