// Stand-in for Minecraft's Player: a game profile, abilities and the messages it is shown.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
	private final GameProfile profile;
	private final Abilities abilities = new Abilities();
	private final List<String> shownMessages = new ArrayList<>();

	public Player(Level level, GameProfile profile) {
		super(EntityType.f_20532_, level);
		this.profile = profile;
	}

	/** getGameProfile */
	public GameProfile m_36316_() {
		return profile;
	}

	/** getAbilities */
	public Abilities m_150110_() {
		return abilities;
	}

	/** displayClientMessage: kept, and printed when the stand-in host asks for it */
	public void m_5661_(Component message, boolean actionBar) {
		shownMessages.add(message.getString());
	}

	public List<String> shownMessages() {
		return shownMessages;
	}
}
