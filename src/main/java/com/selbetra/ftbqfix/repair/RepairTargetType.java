/*
 * The two kinds of quest file a repair can target, each pairing a translation key for its display
 * name with a folder name.
 */
package com.selbetra.ftbqfix.repair;

public enum RepairTargetType {
	CHAPTER("ftbqfix.target.chapter", "chapters"),
	REWARD_TABLE("ftbqfix.target.reward_table", "reward_tables");

	private final String translationKey;
	private final String folderName;

	RepairTargetType(String translationKey, String folderName) {
		this.translationKey = translationKey;
		this.folderName = folderName;
	}

	public String translationKey() {
		return translationKey;
	}

	public String folderName() {
		return folderName;
	}
}
