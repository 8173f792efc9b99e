// Stand-in for Minecraft's ResourceKey: a registry name and a location, equal by value.
package net.minecraft.resources;

public class ResourceKey<T> {
	private final ResourceLocation registry;
	private final ResourceLocation location;

	private ResourceKey(ResourceLocation registry, ResourceLocation location) {
		this.registry = registry;
		this.location = location;
	}

	/** createRegistryKey */
	public static <T> ResourceKey<T> m_135788_(ResourceLocation registryName) {
		// Minecraft interns its keys so equal keys are one object; here each call makes a new key,
		// equal only by value.
		return new ResourceKey<>(new ResourceLocation("minecraft", "root"), registryName);
	}

	/** create */
	public static <T> ResourceKey<T> m_135785_(ResourceKey<?> registryKey, ResourceLocation location) {
		return new ResourceKey<>(registryKey.location, location);
	}

	/** location */
	public ResourceLocation m_135782_() {
		return location;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ResourceKey<?> key && registry.equals(key.registry) && location.equals(key.location);
	}

	@Override
	public int hashCode() {
		return 31 * registry.hashCode() + location.hashCode();
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + location + "]";
	}
}
