// Stand-in for the host mod's Maximum: Uzumaki skill: like the host's, it uses up every stored spirit
// slot and ends the cast by setting skill to 0.
package net.mcreator.jujutsucraft.procedures;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class SkillUzumakiProcedure {
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null) return;
		CompoundTag data = entity.getPersistentData();
		for (String key : new ArrayList<>(data.m_128431_())) {
			if (!key.startsWith("data_cursed_spirit_manipulation")) continue;
			if (key.endsWith("_name")) {
				data.m_128359_(key, "");
			} else {
				data.m_128347_(key, 0);
			}
		}
		data.m_128347_("skill", 0);
	}
}
