// Stand-in for Minecraft's MutableComponent: literal text; styles are accepted but not rendered.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;

	MutableComponent(String text) {
		this.text = text;
	}

	/** withStyle */
	public MutableComponent m_130944_(ChatFormatting... formatting) {
		return this;
	}

	@Override
	public String getString() {
		return text;
	}
}
