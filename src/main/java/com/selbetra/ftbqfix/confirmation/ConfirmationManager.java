/*
 * Keeps at most one pending confirmation per command source in a static concurrent map keyed by a
 * random UUID token. create drops the source's earlier entry, sweeps expired ones and stores a new
 * entry that expires after the configured timeout. consume takes the token out of the map and
 * returns the entry only if it is unexpired and the same source presents it. A source is
 * identified by its entity UUID, or by its text name when it has no entity.
 */
package com.selbetra.ftbqfix.confirmation;

import com.selbetra.ftbqfix.config.FTBQFixConfig;
import com.selbetra.ftbqfix.repair.RepairTargetType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;

public final class ConfirmationManager {
    private static final Map<String, PendingConfirmation> PENDING_BY_TOKEN = new ConcurrentHashMap<>();

    private ConfirmationManager() {
    }

    public static PendingConfirmation create(CommandSourceStack source, RepairTargetType targetType, String targetId) {
        // Runs before the new entry is added, so each source key has at most one live token and an
        // older token stops working.
        removeForSource(source);
        cleanupExpired();

        String token = UUID.randomUUID().toString();
        // Converts the configured seconds into a long millisecond deadline, e.g. a timeout of 30
        // gives now plus 30000 ms.
        long expiresAtMillis = System.currentTimeMillis() + FTBQFixConfig.CONFIRMATION_TIMEOUT_SECONDS.get() * 1000L;
        PendingConfirmation confirmation = new PendingConfirmation(
                token,
                getSourceKey(source),
                targetType,
                targetId,
                expiresAtMillis
        );
        PENDING_BY_TOKEN.put(token, confirmation);
        return confirmation;
    }

    public static PendingConfirmation consume(CommandSourceStack source, String token) {
        // Removing before any check makes each token single-use: an expired or wrong-source
        // attempt still discards it.
        PendingConfirmation confirmation = PENDING_BY_TOKEN.remove(token);
        if (confirmation == null) {
            return null;
        }

        if (confirmation.isExpired()) {
            return null;
        }

        // A token issued to one player or console name is rejected when another sender presents
        // it.
        if (!confirmation.sourceKey().equals(getSourceKey(source))) {
            return null;
        }

        return confirmation;
    }

    public static boolean removeForSource(CommandSourceStack source) {
        String sourceKey = getSourceKey(source);
        return PENDING_BY_TOKEN.entrySet().removeIf(entry -> entry.getValue().sourceKey().equals(sourceKey));
    }

    public static void clear() {
        PENDING_BY_TOKEN.clear();
    }

    private static void cleanupExpired() {
        PENDING_BY_TOKEN.entrySet().removeIf(entry -> entry.getValue().isExpired());
    }

    private static String getSourceKey(CommandSourceStack source) {
        Entity entity = source.getEntity();
        if (entity != null) {
            return "entity:" + entity.getUUID();
        }

        // Console and other non-entity command senders are keyed by their text name.
        return "source:" + source.getTextName();
    }
}
