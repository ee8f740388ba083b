/*
 * Walks an NBT tree and finds compounds whose id is the missing-item placeholder and whose
 * components hold a string description of the original item. analyze only counts these entries and
 * repair also rewrites them; both share scanTag through a mutate flag. Each call fills a fresh
 * RepairStats and reads the recoverable namespaces from config once. An entry counts as
 * recoverable only when its description parses to an id, that id's namespace is allowed, and it
 * names a registered item other than air.
 */
package com.selbetra.ftbqfix.repair;

import com.selbetra.ftbqfix.FTBQuestMissingItemFix;
import com.selbetra.ftbqfix.config.FTBQFixConfig;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class MissingItemRepairer {
    private static final String MISSING_ITEM_ID = "ftbquests:missing_item";
    private static final String COMPONENTS_KEY = "components";
    private static final String MISSING_COMPONENT_KEY = "ftbquests:missing_item";
    /**
     * Strips a leading count such as "16x minecraft:stone" down to "minecraft:stone"; text like
     * "0x minecraft:stone" does not match because the count must start with 1-9, so it is passed
     * on whole.
     */
    private static final Pattern COUNT_PREFIX_PATTERN = Pattern.compile("^([1-9][0-9]*)x\\s+(.+)$");

    private MissingItemRepairer() {
    }

    public static RepairStats analyze(CompoundTag root) {
        RepairStats stats = new RepairStats();
        scanTag(root, false, stats, FTBQFixConfig.getRecoverableNamespaces());
        return stats;
    }

    public static RepairStats repair(CompoundTag root) {
        RepairStats stats = new RepairStats();
        scanTag(root, true, stats, FTBQFixConfig.getRecoverableNamespaces());
        return stats;
    }

    private static void scanTag(Tag tag, boolean mutate, RepairStats stats, Set<String> allowedNamespaces) {
        if (tag instanceof CompoundTag compoundTag) {
            // The compound is inspected before its children, so nested stacks inside a rewritten
            // stack are still visited.
            inspectPossibleItemStack(compoundTag, mutate, stats, allowedNamespaces);

            // Loops over a snapshot of the keys, so a change to this compound's key set does not
            // disturb the loop, and a key that has vanished yields null and is skipped.
            for (String key : List.copyOf(compoundTag.getAllKeys())) {
                Tag child = compoundTag.get(key);
                if (child != null) {
                    scanTag(child, mutate, stats, allowedNamespaces);
                }
            }
            return;
        }

        // Lists and other collection tags are walked the same way; primitive leaves end the
        // recursion.
        if (tag instanceof CollectionTag<?> collectionTag) {
            for (Tag child : collectionTag) {
                scanTag(child, mutate, stats, allowedNamespaces);
            }
        }
    }

    private static void inspectPossibleItemStack(
            CompoundTag stackTag,
            boolean mutate,
            RepairStats stats,
            Set<String> allowedNamespaces
    ) {
        // getString gives an empty string when "id" is absent or not a string, so ordinary
        // compounds leave here.
        String stackId = stackTag.getString("id");
        if (!MISSING_ITEM_ID.equals(stackId)) {
            return;
        }

        Tag componentTag = stackTag.get(COMPONENTS_KEY);
        if (!(componentTag instanceof CompoundTag components)) {
            return;
        }

        Tag missingItemTag = components.get(MISSING_COMPONENT_KEY);
        if (!(missingItemTag instanceof StringTag stringTag)) {
            return;
        }

        String description = stringTag.getAsString();
        // Counted once a placeholder with a string description is found; each later failed check
        // adds to exactly one skip counter and returns.
        stats.incrementTotalMissingItems();

        ResourceLocation targetId = parseMissingDescription(description);
        if (targetId == null) {
            stats.incrementInvalidDescriptions();
            if (FTBQFixConfig.VERBOSE_LOGGING.get()) {
                FTBQuestMissingItemFix.LOGGER.warn("Skipped invalid Missing Item description: {}", description);
            }
            return;
        }

        if (!allowedNamespaces.contains(targetId.getNamespace())) {
            stats.incrementDisallowedNamespaces();
            if (FTBQFixConfig.VERBOSE_LOGGING.get()) {
                FTBQuestMissingItemFix.LOGGER.info(
                        "Skipped Missing Item {}: namespace '{}' is not allowed",
                        targetId,
                        targetId.getNamespace()
                );
            }
            return;
        }

        if (!isRegisteredRealItem(targetId)) {
            stats.incrementUnregisteredItems();
            if (FTBQFixConfig.VERBOSE_LOGGING.get()) {
                FTBQuestMissingItemFix.LOGGER.info("Skipped Missing Item {}: target item is not registered", targetId);
            }
            return;
        }

        // Counted in both modes, so analyze reports exactly the entries a repair would rewrite.
        stats.incrementRecoverableItems();

        if (!mutate) {
            return;
        }

        // The stack takes the recovered id, and its components map is dropped when the placeholder
        // was its only entry, leaving a plain item stack.
        stackTag.putString("id", targetId.toString());
        components.remove(MISSING_COMPONENT_KEY);
        if (components.isEmpty()) {
            stackTag.remove(COMPONENTS_KEY);
        }

        stats.incrementRecoveredItems();
        if (FTBQFixConfig.VERBOSE_LOGGING.get()) {
            FTBQuestMissingItemFix.LOGGER.info("Recovered Missing Item: {}", targetId);
        }
    }

    private static ResourceLocation parseMissingDescription(String description) {
        if (description == null) {
            return null;
        }

        String candidate = description.trim();
        Matcher matcher = COUNT_PREFIX_PATTERN.matcher(candidate);
        if (matcher.matches()) {
            candidate = matcher.group(2).trim();
        }

        return ResourceLocation.tryParse(candidate);
    }

    private static boolean isRegisteredRealItem(ResourceLocation targetId) {
        // Checked first because the item registry has a default entry and a lookup on an unknown
        // key falls back to air.
        if (!BuiltInRegistries.ITEM.containsKey(targetId)) {
            return false;
        }

        Item item = BuiltInRegistries.ITEM.get(targetId);
        if (item == Items.AIR) {
            return false;
        }

        // The reverse lookup must give back the same id, and the item must not be the placeholder,
        // so a placeholder is not "recovered" as itself.
        ResourceLocation actualId = BuiltInRegistries.ITEM.getKey(item);
        return actualId != null
                && actualId.equals(targetId)
                && !MISSING_ITEM_ID.equals(actualId.toString());
    }
}
