// Stand-in for Minecraft's server (the game is not served here): a tick counter that posts
// ServerTickEvent.Post, the command dispatcher, the players online and the console.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final PlayerList playerList = new PlayerList();
    private volatile int tickCount;

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void tick() {
        tickCount++;
        // Only Post is posted; NeoForge also posts ServerTickEvent.Pre before each server tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** The console: permission level 4, named "Server", no entity; it prints what it is sent. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(
                (message, failure) -> System.out.println(consoleText(message, failure)), this, 4, "Server", null);
    }

    /**
     * The text as the console shows it: a failure is marked as one, and each part that runs a
     * command when clicked is followed by that command, so that it can be typed instead.
     */
    public static String consoleText(Component message, boolean failure) {
        StringBuilder text = new StringBuilder(failure ? "[error] " : "").append(message.getString());
        appendClickCommands(text, message);
        return text.toString();
    }

    private static void appendClickCommands(StringBuilder text, Component component) {
        ClickEvent click = component.getStyle().clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) {
            text.append(System.lineSeparator()).append("  ").append(component.getString())
                    .append(" runs: ").append(click.value());
        }
        for (Component sibling : component.getSiblings()) {
            appendClickCommands(text, sibling);
        }
    }
}
