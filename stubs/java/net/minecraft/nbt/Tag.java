// Stand-in for Minecraft's NBT tag interface: only the type id the stand-in tags need.
package net.minecraft.nbt;

public interface Tag {
	byte m_7060_();
}
