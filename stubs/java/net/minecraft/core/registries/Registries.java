// Stand-in for Minecraft's registry keys: only the dimension registry.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
	/** DIMENSION */
	public static final ResourceKey<Level> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension"));

	private Registries() {
	}
}
