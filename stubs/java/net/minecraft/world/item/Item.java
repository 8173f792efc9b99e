// Stand-in for Minecraft's Item: the overridable members the mod's item overrides.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
	public Item(Item.Properties properties) {
	}

	/** getUseAnimation */
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.NONE;
	}

	/** getName */
	public Component m_7626_(ItemStack stack) {
		return Component.m_237113_(getClass().getSimpleName());
	}

	/** use */
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Minecraft's base use passes for items that are not food; this stub fails.
		return InteractionResultHolder.m_19100_(player.m_21120_(hand));
	}

	public static class Properties {
	}
}
