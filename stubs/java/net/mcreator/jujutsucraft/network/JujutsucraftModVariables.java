// Stand-in for the host mod's player variables: the capability it attaches to every player, with the
// fields the mod reads and writes.
package net.mcreator.jujutsucraft.network;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;

public class JujutsucraftModVariables {
	public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>(Player.class, PlayerVariables::new);

	public static class PlayerVariables {
		public double PlayerSelectCurseTechnique = 0;
		public String PlayerSelectCurseTechniqueName = "";
		public double PlayerSelectCurseTechniqueCost = 0;
		public boolean SecondTechnique = false;
		public double PlayerCurseTechnique2 = 0;
		public boolean noChangeTechnique = false;

		/** The host sends the variables to the client here; the stand-in has no client to send to. */
		public void syncPlayerVariables(Entity entity) {
		}
	}
}
