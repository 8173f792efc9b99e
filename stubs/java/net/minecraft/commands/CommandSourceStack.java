// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level and in
// which level, and the success and failure messages sent back to it.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
	private final Entity entity;
	private final ServerLevel level;
	private final int permissionLevel;
	private final List<String> successes = new ArrayList<>();
	private final List<String> failures = new ArrayList<>();

	/** A null entity stands for the server console. */
	public CommandSourceStack(Entity entity, ServerLevel level, int permissionLevel) {
		this.entity = entity;
		this.level = level;
		this.permissionLevel = permissionLevel;
	}

	/** hasPermission */
	public boolean m_6761_(int level) {
		return permissionLevel >= level;
	}

	/** getEntity */
	public Entity m_81373_() {
		return entity;
	}

	/** getLevel */
	public ServerLevel m_81372_() {
		return level;
	}

	/** sendSuccess */
	public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
		successes.add(message.get().getString());
	}

	/** sendFailure */
	public void m_81352_(Component message) {
		failures.add(message.getString());
	}

	public List<String> successes() {
		return successes;
	}

	public List<String> failures() {
		return failures;
	}
}
