// Stand-in for FTB Library (not served here): the top-level compound of an SNBT file.
package dev.ftb.mods.ftblibrary.snbt;

import net.minecraft.nbt.CompoundTag;

public class SNBTCompoundTag extends CompoundTag {
}
