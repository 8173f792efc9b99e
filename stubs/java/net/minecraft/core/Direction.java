// Stand-in for Minecraft's Direction, the side argument of Forge's getCapability.
package net.minecraft.core;

public enum Direction {
	UP,
	DOWN
}
