/*
 * An item that, when used, passes its stored spirit name and technique id to
 * GetoExtractionState.activateExtraction for one cast and then removes one item from the stack.
 * Both values come from the stack's CompoundTag. If the id is not positive,
 * GetoSpecialTechniqueRegistry.resolveUsableExtraction is asked to supply it from the stored name.
 * The display name adds the stored name in parentheses when there is one.
 */
package com.example.examplemod.item;

import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoSpecialTechniqueRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ExtractedTechniqueCursedSpiritBallItem extends Item {
	public ExtractedTechniqueCursedSpiritBallItem() {
		super(new Item.Properties());
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.EAT;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		// A missing tag is treated like a blank name, so the item falls back to the plain
		// "Extracted Technique" label.
		String spiritName = tag == null ? "" : tag.m_128461_(GetoExtractionState.ITEM_SPIRIT_NAME_KEY);
		if (spiritName.isBlank()) return Component.m_237113_("Extracted Technique");
		return Component.m_237113_("Extracted Technique(" + spiritName + ")");
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (stack.m_41619_()) return InteractionResultHolder.m_19100_(stack);
		CompoundTag tag = stack.m_41783_();
		String spiritName = tag == null ? "" : tag.m_128461_(GetoExtractionState.ITEM_SPIRIT_NAME_KEY);
		double techniqueId = tag == null ? 0.0D : tag.m_128459_(GetoExtractionState.ITEM_TECHNIQUE_ID_KEY);
		// An id of zero or less, including the case of no tag at all, counts as unset. The
		// registry can then supply both the display name and the id from the name alone.
		if (techniqueId <= 0.0D) {
			GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolved = GetoSpecialTechniqueRegistry.resolveUsableExtraction(spiritName);
			if (resolved != null) {
				spiritName = resolved.displayName();
				techniqueId = resolved.techniqueId();
			}
		}
		// The use fails if neither the tag nor the registry produces a positive id and a non-blank
		// name.
		if (techniqueId <= 0.0D || spiritName.isBlank()) {
			if (!level.m_5776_()) player.m_5661_(Component.m_237113_("This extraction is invalid."), true);
			return InteractionResultHolder.m_19100_(stack);
		}
		// Activation, the message and the stack shrink all happen only when m_5776_() is false.
		// The result below still reports success on both sides, passing m_5776_() as its flag.
		if (!level.m_5776_()) {
			GetoExtractionState.activateExtraction(player, techniqueId, spiritName);
			player.m_5661_(Component.m_237113_("Extraction active: " + spiritName + " (one cast)")
					.m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
			// The stack is left whole when f_35937_ on the player's m_150110_() is set.
			if (!player.m_150110_().f_35937_) stack.m_41774_(1);
		}
		return InteractionResultHolder.m_19092_(stack, level.m_5776_());
	}
}
