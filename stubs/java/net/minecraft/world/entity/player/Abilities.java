// Stand-in for Minecraft's player abilities: only instabuild.
package net.minecraft.world.entity.player;

public class Abilities {
	/** instabuild */
	public boolean f_35937_;
}
