// Stand-in for Minecraft's LivingEntity: health, max health and the items in its hands.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
	private final float maxHealth = 20.0F;
	private float health = 20.0F;

	public LivingEntity(EntityType<?> type, Level level) {
		super(type, level);
	}

	/** getHealth */
	public float m_21223_() {
		return health;
	}

	/** setHealth, kept within 0 and the max health */
	public void m_21153_(float health) {
		this.health = Math.max(0.0F, Math.min(health, maxHealth));
	}

	/** getMaxHealth */
	public float m_21233_() {
		return maxHealth;
	}

	/** getItemInHand */
	public ItemStack m_21120_(InteractionHand hand) {
		return hands.getOrDefault(hand, ItemStack.f_41583_);
	}

	/** setItemInHand */
	public void m_21008_(InteractionHand hand, ItemStack stack) {
		hands.put(hand, stack);
	}
}
