/*
 * Replaces the technique name returned by the procedure with a Uzumaki name when one applies, and
 * keeps the player's selected-technique cost in step on the client. The return hook tries three
 * sources in order: the extraction-state override, the single special Uzumaki preview, then the
 * riff-raff preview. It uses the first result that is non-null and non-blank, and traces the
 * before and after names. The cost helper saves the original PlayerSelectCurseTechniqueCost in
 * persistent data the first time the special cost is applied, and restores it on a later call that
 * passes false.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = OTechniqueNameProcedure.class, remap = false)
public class OTechniqueNameProcedureMixin {
    /**
     * Persistent-data flag marking that the cost is currently overridden. Because of it, the
     * original cost is saved only once per override.
     */
    private static final String SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY = "geto_fix_special_uzumaki_cost_override";
    /**
     * Holds the cost that was in place before the override began; it is read back when the flag is
     * cleared.
     */
    private static final String SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY = "geto_fix_special_uzumaki_cost_prev";
    private static final double SPECIAL_UZUMAKI_COST = 300.0;

    /**
     * Lets boot diagnostics report only the first hit. It is volatile so other threads see the
     * write.
     */
    private static volatile boolean getoFix$returnHookLogged = false;

    @Inject(method = "execute(Lnet/minecraft/world/entity/Entity;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
    private static void getoFix$overrideUzumakiName(Entity entity, CallbackInfoReturnable<String> cir) {
        if (!getoFix$returnHookLogged) {
            getoFix$returnHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("OTechniqueNameProcedureMixin#RETURN", entity);
        }

        // The procedure's own result is captured first, so each trace can show both the before and
        // the after value.
        String before = cir.getReturnValue();
        boolean specialPreviewActive = false;
        String override = GetoExtractionState.currentUzumakiOverrideName(entity);
        if (override != null && !override.isBlank()) {
            // An extraction override applies the special cost only when isSpecialUzumakiOverride
            // says so. Any other override passes false, which restores a previously saved cost.
            specialPreviewActive = GetoExtractionState.isSpecialUzumakiOverride(entity);
            updateSpecialUzumakiHudCost(entity, specialPreviewActive);
            cir.setReturnValue(override);
            GetoProcedureDebugTracer.trace(
                    "OTechniqueNameProcedure",
                    "RETURN_OVERRIDE",
                    RuntimeCompat.getLevel(entity),
                    entity,
                    "before=" + before + ", after=" + override);
            return;
        }

        // The return value handed in here is still the procedure's original result, because the
        // override branch returned early.
        String preview = GetoUzumakiHooks.previewSneakSingleSpecialUzumakiName(entity, cir.getReturnValue());
        if (preview != null && !preview.isBlank()) {
            specialPreviewActive = true;
            updateSpecialUzumakiHudCost(entity, true);
            cir.setReturnValue(preview);
            GetoProcedureDebugTracer.trace(
                    "OTechniqueNameProcedure",
                    "RETURN_PREVIEW",
                    RuntimeCompat.getLevel(entity),
                    entity,
                    "before=" + before + ", after=" + preview);
            return;
        }

        String riffRaffPreview = GetoUzumakiHooks.previewSneakRiffRaffUzumakiName(entity, cir.getReturnValue());
        if (riffRaffPreview != null && !riffRaffPreview.isBlank()) {
            // The riff-raff name does not use the special cost, so any saved cost is restored.
            updateSpecialUzumakiHudCost(entity, false);
            cir.setReturnValue(riffRaffPreview);
            GetoProcedureDebugTracer.trace(
                    "OTechniqueNameProcedure",
                    "RETURN_RIFFRAFF_PREVIEW",
                    RuntimeCompat.getLevel(entity),
                    entity,
                    "before=" + before + ", after=" + riffRaffPreview);
            return;
        }

        // Fail-safe: if the special preview is no longer active, revert the stored cost.
        updateSpecialUzumakiHudCost(entity, specialPreviewActive);
    }

    /**
     * Acts only for players when RuntimeCompat.isClientSide is true. For example, with a cost of
     * 120, the first call with active=true saves 120, sets the flag and writes 300. Later calls
     * with true write 300 again. A call with false then restores 120, clears the flag and sets the
     * saved value to 0. If the capability is absent, nothing changes.
     */
    private static void updateSpecialUzumakiHudCost(Entity entity, boolean active) {
        if (!(entity instanceof Player player) || !RuntimeCompat.isClientSide(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // wasActive is read once before the callback, so the callback sees the flag as it was
        // before this call.
        boolean wasActive = data.m_128471_(SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY);
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            if (active) {
                if (!wasActive) {
                    data.m_128347_(SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY, vars.PlayerSelectCurseTechniqueCost);
                    data.m_128379_(SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY, true);
                }
                // The special cost is written on every active call, not only the first, so any
                // value set elsewhere in between is replaced.
                vars.PlayerSelectCurseTechniqueCost = SPECIAL_UZUMAKI_COST;
            } else if (wasActive) {
                vars.PlayerSelectCurseTechniqueCost = data.m_128459_(SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY);
                data.m_128379_(SPECIAL_UZUMAKI_COST_OVERRIDE_ACTIVE_KEY, false);
                data.m_128347_(SPECIAL_UZUMAKI_COST_OVERRIDE_PREV_KEY, 0);
            }
        });
    }
}
