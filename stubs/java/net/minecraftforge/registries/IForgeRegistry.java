// Stand-in for Forge's registry: values by their id, both ways.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<T> {
	private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

	/**
	 * Accepts any id at any time; Forge rejects additions once its registry is frozen.
	 */
	public void register(ResourceLocation id, T value) {
		values.put(id, value);
	}

	public T getValue(ResourceLocation id) {
		return values.get(id);
	}

	public ResourceLocation getKey(T value) {
		for (Map.Entry<ResourceLocation, T> entry : values.entrySet()) {
			if (entry.getValue() == value) return entry.getKey();
		}
		return null;
	}
}
