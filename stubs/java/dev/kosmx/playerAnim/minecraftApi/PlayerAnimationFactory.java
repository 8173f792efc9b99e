// Stand-in for the player animation library's animation factory and the holder factories are
// registered in.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface PlayerAnimationFactory {
	Object invoke(Player player);

	class FactoryHolder {
		private final Map<ResourceLocation, PlayerAnimationFactory> factories = new LinkedHashMap<>();

		public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
			factories.put(id, factory);
		}

		public PlayerAnimationFactory get(ResourceLocation id) {
			return factories.get(id);
		}
	}
}
