// Stand-in for Minecraft's click event (the game is not served here): what clicking the text does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action {
        RUN_COMMAND
    }
}
