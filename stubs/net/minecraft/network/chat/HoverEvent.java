// Stand-in for Minecraft's hover event (the game is not served here): text shown on hover.
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {
    public enum Action {
        SHOW_TEXT
    }
}
