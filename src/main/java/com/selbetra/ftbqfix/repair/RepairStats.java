/*
 * Mutable counters that the missing-item analysis and repair passes fill in and that RepairService
 * reads back to compare predicted and actual recoveries. Every counter starts at zero and grows by
 * exactly one on each matching increment call.
 */
package com.selbetra.ftbqfix.repair;

public final class RepairStats {
	private int totalMissingItems;
	private int recoverableItems;
	private int recoveredItems;
	private int disallowedNamespaces;
	private int invalidDescriptions;
	private int unregisteredItems;

	public void incrementTotalMissingItems() {
		totalMissingItems += 1;
	}

	public void incrementRecoverableItems() {
		recoverableItems += 1;
	}

	public void incrementRecoveredItems() {
		recoveredItems += 1;
	}

	public void incrementDisallowedNamespaces() {
		disallowedNamespaces += 1;
	}

	public void incrementInvalidDescriptions() {
		invalidDescriptions += 1;
	}

	public void incrementUnregisteredItems() {
		unregisteredItems += 1;
	}

	public int totalMissingItems() {
		return totalMissingItems;
	}

	public int recoverableItems() {
		return recoverableItems;
	}

	public int recoveredItems() {
		return recoveredItems;
	}

	public int disallowedNamespaces() {
		return disallowedNamespaces;
	}

	public int invalidDescriptions() {
		return invalidDescriptions;
	}

	public int unregisteredItems() {
		return unregisteredItems;
	}

	/**
	 * Sums the three reasons an item was not recovered; for example, 2 disallowed namespaces, 1
	 * invalid description and 0 unregistered items give 3.
	 */
	public int skippedItems() {
		return disallowedNamespaces + invalidDescriptions + unregisteredItems;
	}
}
