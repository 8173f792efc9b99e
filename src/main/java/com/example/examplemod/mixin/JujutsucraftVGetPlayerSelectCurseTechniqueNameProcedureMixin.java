/*
 * A mixin on another mod's procedure, applied only when that class is present, that may replace
 * the returned selected-technique name. A forced override name from GetoExtractionState comes
 * first, then the special uzumaki preview, then the riff-raff preview. If none applies, the
 * original name is kept. Each path also switches the client-side HUD cost between
 * SPECIAL_UZUMAKI_COST and the saved earlier value.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucraftv.procedures.GetPlayerSelectCurseTechniqueNameProcedure", remap = false)
public class JujutsucraftVGetPlayerSelectCurseTechniqueNameProcedureMixin {
	/**
	 * These keys hold whether the cost override is active and the cost that was shown before it,
	 * so that value can be restored once.
	 */
	private static final String SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY = "geto_fix_special_uzumaki_cost_override";
	private static final String SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY = "geto_fix_special_uzumaki_cost_prev";
	private static final double SPECIAL_UZUMAKI_COST = 300.0D;

	@Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
	private static void getoFix$overrideUzumakiName(Entity entity, CallbackInfoReturnable<String> cir) {
		boolean specialPreviewActive = false;
		// With a forced name, the special cost is applied only when isSpecialUzumakiOverride is
		// true. Otherwise any earlier override is undone.
		String forced = GetoExtractionState.currentUzumakiOverrideName(entity);
		if (forced != null && !forced.isBlank()) {
			specialPreviewActive = GetoExtractionState.isSpecialUzumakiOverride(entity);
			updateSpecialUzumakiHudCost(entity, specialPreviewActive);
			cir.setReturnValue(forced);
			return;
		}
		String previewName = GetoUzumakiHooks.previewSneakSingleSpecialUzumakiName(entity, cir.getReturnValue());
		if (previewName != null && !previewName.isBlank()) {
			specialPreviewActive = true;
			updateSpecialUzumakiHudCost(entity, true);
			cir.setReturnValue(previewName);
			return;
		}
		// The riff-raff preview replaces the name but still restores the normal cost.
		String riffRaffPreviewName = GetoUzumakiHooks.previewSneakRiffRaffUzumakiName(entity, cir.getReturnValue());
		if (riffRaffPreviewName != null && !riffRaffPreviewName.isBlank()) {
			updateSpecialUzumakiHudCost(entity, false);
			cir.setReturnValue(riffRaffPreviewName);
			return;
		}
		// When the name is not replaced, the cost is restored if an override was active.
		updateSpecialUzumakiHudCost(entity, specialPreviewActive);
	}

	/**
	 * Changes the cost only for a Player on the client side according to RuntimeCompat, and only
	 * if the capability is present. On enable, the current cost is saved only the first time, so
	 * later calls do not save 300 over it. For example, a cost of 150 is saved and 300 is shown.
	 * On disable, 150 is restored, the flag is cleared and the saved value is reset to 0.
	 */
	private static void updateSpecialUzumakiHudCost(Entity entity, boolean enabled) {
		if (!(entity instanceof Player player)) return;
		if (!RuntimeCompat.isClientSide(player)) return;
		CompoundTag data = player.getPersistentData();
		boolean alreadyOverridden = data.m_128471_(SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY);
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			if (enabled) {
				if (!alreadyOverridden) {
					data.m_128347_(SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY, vars.PlayerSelectCurseTechniqueCost);
					data.m_128379_(SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY, true);
				}
				vars.PlayerSelectCurseTechniqueCost = SPECIAL_UZUMAKI_COST;
			} else if (alreadyOverridden) {
				vars.PlayerSelectCurseTechniqueCost = data.m_128459_(SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY);
				data.m_128379_(SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY, false);
				data.m_128347_(SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY, 0.0D);
			}
		});
	}
}
