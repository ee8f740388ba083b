// Stand-in for Minecraft's text colours (the game is not served here): kept on a style, not drawn.
package net.minecraft;

/**
 * Only five of Minecraft's formats.
 */
public enum ChatFormatting {
    GOLD, GRAY, GREEN, RED, YELLOW
}
