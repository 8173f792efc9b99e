// Stand-in for Minecraft's ListTag: an ordered list of tags, type id 9.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag extends java.util.AbstractList<Tag> implements Tag {
	private final List<Tag> entries = new ArrayList<>();

	@Override
	public byte m_7060_() {
		return 9;
	}

	@Override
	public Tag get(int index) {
		return entries.get(index);
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public void add(int index, Tag tag) {
		entries.add(index, tag);
	}

	/** getCompound(index): the compound at that index, or an empty one. */
	public CompoundTag m_128728_(int index) {
		return index >= 0 && index < entries.size() && entries.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	/** The element type id, 0 while empty. */
	byte elementType() {
		return entries.isEmpty() ? 0 : entries.get(0).m_7060_();
	}
}
