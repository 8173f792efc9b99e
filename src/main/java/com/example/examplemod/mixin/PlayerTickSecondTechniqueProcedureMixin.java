/*
 * On server-side calls for players, notifies the Uzumaki flow listener each tick. It then cancels
 * the second-technique procedure while an extraction is active with a technique id above zero.
 * Client-side calls, non-player entities and players with no active extraction let the procedure
 * run unchanged.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.debug.GetoUzumakiFlowListener;
import com.example.examplemod.geto.GetoExtractionState;

import net.mcreator.jujutsucraft.procedures.PlayerTickSecondTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerTickSecondTechniqueProcedure.class, remap = false)
public class PlayerTickSecondTechniqueProcedureMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void getoFix$overrideSecondTechniqueTickDuringExtraction(
            LevelAccessor level,
            double x,
            double y,
            double z,
            Entity entity,
            CallbackInfo ci) {
        if (entity instanceof Player player && !RuntimeCompat.isClientSide(player)) {
            // The listener is called before the extraction checks, so it runs on every server tick
            // whether or not an extraction is active.
            GetoUzumakiFlowListener.onServerPlayerTick(player);

            if (!GetoExtractionState.isExtractionActive(player)) {
                return;
            }

            double extractionTechnique = GetoExtractionState.extractionTechniqueId(player);
            // An id of zero or below counts as no extraction technique, and the procedure runs
            // normally.
            if (extractionTechnique <= 0) {
                return;
            }

            // Cancelling at HEAD skips the whole original body for this tick.
            ci.cancel();
        }
    }
}
