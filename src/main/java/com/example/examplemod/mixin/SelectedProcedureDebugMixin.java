/*
 * Hooks both execute overloads of the selected-technique procedure to trace entry and exit. After
 * each run on the client side, it may replace the player's selected name and cost with the sneak
 * single special Uzumaki preview. The HEAD hooks only trace. The RETURN hooks apply the override
 * first, so the RETURN trace follows it. Both overloads share one helper, so the result is the
 * same with or without a dependency map.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoUzumakiHooks;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SelectedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectedProcedure.class, remap = false)
public class SelectedProcedureDebugMixin {
    /**
     * The cost written with the preview name. Unlike the cost helper in
     * OTechniqueNameProcedureMixin, nothing here saves or restores the earlier cost.
     */
    private static final double SPECIAL_UZUMAKI_COST = 300.0;

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHeadNoMap(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        GetoProcedureDebugTracer.trace("SelectedProcedure", "HEAD", level, entity, null);
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturnNoMap(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // This runs after the procedure has chosen its selection, so the preview replaces that
        // choice instead of being overwritten by it.
        getoFix$applySneakUzumakiHudOverride(entity);
        GetoProcedureDebugTracer.trace("SelectedProcedure", "RETURN", level, entity, null);
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Ljava/util/HashMap;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHeadHashMap(LevelAccessor level, double x, double y, double z, Entity entity,
            HashMap<?, ?> dependencies, CallbackInfo ci) {
        GetoProcedureDebugTracer.trace("SelectedProcedure", "HEAD", level, entity, null);
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Ljava/util/HashMap;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturnHashMap(LevelAccessor level, double x, double y, double z, Entity entity,
            HashMap<?, ?> dependencies, CallbackInfo ci) {
        getoFix$applySneakUzumakiHudOverride(entity);
        GetoProcedureDebugTracer.trace("SelectedProcedure", "RETURN", level, entity, null);
    }

    /**
     * Returns at once for non-players, or when RuntimeCompat.isClientSide is false.
     */
    private static void getoFix$applySneakUzumakiHudOverride(Entity entity) {
        if (!(entity instanceof Player player) || !RuntimeCompat.isClientSide(player)) {
            return;
        }
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            // A null name is passed to the preview as an empty string.
            String currentName = vars.PlayerSelectCurseTechniqueName == null ? ""
                    : vars.PlayerSelectCurseTechniqueName;
            String preview = GetoUzumakiHooks.previewSneakSingleSpecialUzumakiName(player, currentName);
            // When there is no preview, the name and cost stay as the procedure set them.
            if (preview == null || preview.isBlank()) {
                return;
            }
            vars.PlayerSelectCurseTechniqueName = preview;
            vars.PlayerSelectCurseTechniqueCost = SPECIAL_UZUMAKI_COST;
        });
    }
}
