/*
 * Holds one pending confirmation's token, owner key, target and expiry instant in epoch
 * milliseconds; isExpired turns true only once the clock has passed that instant.
 */
package com.selbetra.ftbqfix.confirmation;

import com.selbetra.ftbqfix.repair.RepairTargetType;

public record PendingConfirmation(
        String token,
        String sourceKey,
        RepairTargetType targetType,
        String targetId,
        long expiresAtMillis
) {
    public boolean isExpired() {
        return System.currentTimeMillis() > expiresAtMillis;
    }
}
