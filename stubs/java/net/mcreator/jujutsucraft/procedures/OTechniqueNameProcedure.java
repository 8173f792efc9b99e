// Stand-in for the host mod's OTechniqueNameProcedure: the name of the selected technique.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class OTechniqueNameProcedure {
	public static String execute(Entity entity) {
		if (entity == null) return "";
		String[] name = new String[] {""};
		entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.ifPresent(vars -> name[0] = vars.PlayerSelectCurseTechniqueName);
		return name[0];
	}
}
