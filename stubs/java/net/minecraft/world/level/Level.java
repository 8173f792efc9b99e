// Stand-in for Minecraft's Level: its client or server flag, its dimension key, its server and the
// entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level implements LevelAccessor {
	private final boolean clientSide;
	private final ResourceKey<Level> dimension;
	private final MinecraftServer server;
	private final List<Entity> entities = new ArrayList<>();

	public Level(boolean clientSide, ResourceKey<Level> dimension, MinecraftServer server) {
		this.clientSide = clientSide;
		this.dimension = dimension;
		this.server = server;
	}

	@Override
	public boolean m_5776_() {
		return clientSide;
	}

	/** dimension */
	public ResourceKey<Level> m_46472_() {
		return dimension;
	}

	/** getServer */
	public MinecraftServer m_7654_() {
		return server;
	}

	/** addFreshEntity */
	public boolean m_7967_(Entity entity) {
		// Always adds and returns true; Minecraft's server level refuses an entity whose UUID is
		// already present.
		entities.add(entity);
		return true;
	}

	/** Drops a discarded entity. */
	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	/** getEntitiesOfClass */
	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB bounds, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entities) {
			// Tests only the entity's position point; Minecraft tests whether the entity's
			// bounding box intersects the box.
			if (type.isInstance(entity) && bounds.m_82393_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_())) {
				T typed = type.cast(entity);
				if (filter.test(typed)) found.add(typed);
			}
		}
		return found;
	}
}
