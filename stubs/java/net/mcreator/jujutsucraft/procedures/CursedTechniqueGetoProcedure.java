// Stand-in for the host mod's CursedTechniqueGetoProcedure: the execute signature the mod targets, with an empty body.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class CursedTechniqueGetoProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
	}
}
