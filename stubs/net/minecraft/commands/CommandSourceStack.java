// Stand-in for Minecraft's command source (the game is not served here): who runs a command, at
// which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final BiConsumer<Component, Boolean> output;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final String textName;
    private final Entity entity;

    /** The output takes each message and whether it is a failure. */
    public CommandSourceStack(BiConsumer<Component, Boolean> output, MinecraftServer server, int permissionLevel,
            String textName, Entity entity) {
        this.output = output;
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.entity = entity;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    public String getTextName() {
        return textName;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * allowLogging is ignored here; Minecraft also echoes the message to other operators when it
     * is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get(), false);
    }

    public void sendFailure(Component message) {
        output.accept(message, true);
    }
}
