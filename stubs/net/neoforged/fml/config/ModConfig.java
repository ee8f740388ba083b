// Stand-in for NeoForge's config types (not served here).
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    /**
     * NeoForge also has CLIENT, SERVER and STARTUP types.
     */
    public enum Type {
        COMMON
    }
}
