// Stand-in for Minecraft's EntityType: an id in the entity type registry and a factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
	/** ARMOR_STAND */
	public static final EntityType<ArmorStand> f_20529_ = new EntityType<>(new ResourceLocation("minecraft", "armor_stand"), ArmorStand::new);
	/** PLAYER: players are made by the server, not by this factory */
	public static final EntityType<Player> f_20532_ = new EntityType<>(new ResourceLocation("minecraft", "player"), (type, level) -> null);

	private final ResourceLocation id;
	private final BiFunction<EntityType<T>, Level, T> factory;

	public EntityType(ResourceLocation id, BiFunction<EntityType<T>, Level, T> factory) {
		this.id = id;
		this.factory = factory;
		ForgeRegistries.ENTITY_TYPES.register(id, this);
	}

	/** create */
	public T m_20615_(Level level) {
		return factory.apply(this, level);
	}

	/** getDescriptionId */
	public String m_20675_() {
		return "entity." + id.toString().replace(':', '.');
	}

	/** toShortString */
	public String m_147048_() {
		return id.m_135815_();
	}

	@Override
	public String toString() {
		return m_20675_();
	}
}
