/*
 * Adds debug tracing around the jujutsucraft GetoHappySetProcedure.execute. The HEAD injection
 * reports the hook to the boot diagnostics on its first call and traces HEAD; the RETURN injection
 * traces RETURN.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;

import net.mcreator.jujutsucraft.procedures.GetoHappySetProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GetoHappySetProcedure.class, remap = false)
public class GetoHappySetProcedureMixin {

    /**
     * Set once and never reset, so the boot diagnostic fires only on the first call.
     */
    private static volatile boolean getoFix$headHookLogged = false;

    /**
     * require = 0 lets the game load even if this injection finds no target; the trace then simply
     * never appears.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHead(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (!getoFix$headHookLogged) {
            getoFix$headHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("GetoHappySetProcedureMixin#HEAD", entity);
        }
        GetoProcedureDebugTracer.trace("GetoHappySetProcedure", "HEAD", level, entity, null);
    }

    /**
     * RETURN injections run before each normal return, so a call that ends in an exception traces
     * HEAD without RETURN.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturn(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        GetoProcedureDebugTracer.trace("GetoHappySetProcedure", "RETURN", level, entity, null);
    }
}
