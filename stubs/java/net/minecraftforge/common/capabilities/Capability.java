// Stand-in for Forge's Capability: the kind of entity it attaches to and how its value is made, as
// the mod that owns it would attach it on AttachCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import java.util.function.Supplier;

public class Capability<T> {
	private final Class<?> holderType;
	private final Supplier<T> factory;

	public Capability(Class<?> holderType, Supplier<T> factory) {
		this.holderType = holderType;
		this.factory = factory;
	}

	public boolean attachesTo(Object holder) {
		return holderType.isInstance(holder);
	}

	public T create() {
		return factory.get();
	}

	@SuppressWarnings("unchecked")
	public T cast(Object value) {
		return (T) value;
	}
}
