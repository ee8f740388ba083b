/*
 * Builds a NeoForge config spec with one repair section holding six options: recoverable item
 * namespaces, whether confirmation is required and its timeout, two message-silencing switches,
 * and verbose logging. The spec and value handles are created once in the static initializer and
 * read by other code through the public fields. Namespace entries are validated when entered and
 * normalized again when read through getRecoverableNamespaces.
 */
package com.selbetra.ftbqfix.config;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Configuration options for repair safety, messaging, and logging. */
public final class FTBQFixConfig {
    /**
     * Accepts only lowercase letters, digits, underscore, dot and hyphen across the whole string,
     * so create passes while create:cogwheel fails on the colon.
     */
    private static final Pattern NAMESPACE_PATTERN = Pattern.compile("^[a-z0-9_.-]+$");

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> RECOVERABLE_NAMESPACES;
    public static final ModConfigSpec.BooleanValue REQUIRE_CONFIRMATION;
    public static final ModConfigSpec.IntValue CONFIRMATION_TIMEOUT_SECONDS;
    public static final ModConfigSpec.BooleanValue SILENT_RELOAD;
    public static final ModConfigSpec.BooleanValue SILENT_SUCCESS_MESSAGES;
    public static final ModConfigSpec.BooleanValue VERBOSE_LOGGING;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push opens the repair section and pop closes it, so every key defined in between sits
        // inside that section of the toml file.
        builder
            .comment("FTB Quests missing-item repair settings.")
            .translation("config.ftbqfix.section.repair")
            .push("repair");

        // The list defaults to create, new entries added in a config editor start as create, and
        // each element is checked by isValidNamespaceValue.
        RECOVERABLE_NAMESPACES = builder
            .comment(
                "Item resource namespaces that may be recovered.",
                "For example, the namespace of create:cogwheel is create."
            )
            .translation("config.ftbqfix.recoverable_namespaces")
            .defineList(
                "recoverableNamespaces",
                List.of("create"),
                () -> "create",
                FTBQFixConfig::isValidNamespaceValue
            );

        REQUIRE_CONFIRMATION = builder
            .comment(
                "Whether an interactive confirmation is required before repairing.",
                "Set this to false when invoking the command automatically from an FTB Quests command reward."
            )
            .translation("config.ftbqfix.require_confirmation")
            .define("requireConfirmation", true);

        // The default is 60, and the spec range is 10 to 600.
        CONFIRMATION_TIMEOUT_SECONDS = builder
            .comment(
                "Confirmation request timeout in seconds.",
                "Allowed range: 10 to 600 seconds."
            )
            .translation("config.ftbqfix.confirmation_timeout_seconds")
            .defineInRange("confirmationTimeoutSeconds", 60, 10, 600);

        SILENT_RELOAD = builder
            .comment(
                "Whether the successful hot-reload message should be hidden.",
                "Hot-reload errors are never hidden."
            )
            .translation("config.ftbqfix.silent_reload")
            .define("silentReload", false);

        SILENT_SUCCESS_MESSAGES = builder
            .comment(
                "Whether normal success and no-change messages should be hidden.",
                "Errors and safety warnings are never hidden."
            )
            .translation("config.ftbqfix.silent_success_messages")
            .define("silentSuccessMessages", false);

        VERBOSE_LOGGING = builder
            .comment("Whether each recovered or skipped Missing Item should be written to the log.")
            .translation("config.ftbqfix.verbose_logging")
            .define("verboseLogging", true);

        builder.pop();
        SPEC = builder.build();
    }

    private FTBQFixConfig() {}

    /**
     * Validation normalizes a copy first, so an entry such as " Create " passes while the stored
     * text keeps its original spacing and case.
     */
    private static boolean isValidNamespaceValue(Object value) {
        if (!(value instanceof String namespace)) {
            return false;
        }
        String normalized = normalizeNamespace(namespace);
        return !normalized.isEmpty() && NAMESPACE_PATTERN.matcher(normalized).matches();
    }

    private static String normalizeNamespace(String namespace) {
        return namespace.trim().toLowerCase(Locale.ROOT);
    }

    /** Returns normalized, validated recoverable namespaces. Invalid entries are ignored safely. */
    public static Set<String> getRecoverableNamespaces() {
        Set<String> result = new LinkedHashSet<>();
        for (String namespace : RECOVERABLE_NAMESPACES.get()) {
            String normalized = normalizeNamespace(namespace);
            if (!normalized.isEmpty() && NAMESPACE_PATTERN.matcher(normalized).matches()) {
                result.add(normalized);
            }
        }
        return Set.copyOf(result);
    }
}
