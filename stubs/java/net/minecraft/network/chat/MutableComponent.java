// Stand-in for Minecraft's MutableComponent: literal text with the formats applied to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final List<ChatFormatting> formats = new ArrayList<>();

	MutableComponent(String text) {
		this.text = text;
	}

	/** withStyle */
	public MutableComponent m_130944_(ChatFormatting... formatting) {
		formats.addAll(Arrays.asList(formatting));
		return this;
	}

	@Override
	public String getString() {
		return text;
	}

	@Override
	public String toString() {
		return formats.isEmpty() ? text : text + " " + formats;
	}
}
