// Stand-in for Minecraft's LevelAccessor: only the client-side flag.
package net.minecraft.world.level;

public interface LevelAccessor {
	/** isClientSide */
	boolean m_5776_();
}
