/*
 * Around the Test2 procedure, this enforces hard caps at entry. It may replace the run with a
 * single special Uzumaki, and it rewrites summon storage after the procedure returns. The cap and
 * storage steps run only when the level is null or m_5776_ returns false. Every path through
 * either hook ends in a trace.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoHardCapLimiter;
import com.example.examplemod.geto.GetoSummonStorageGrouper;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.procedures.Test2Procedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Test2Procedure.class, remap = false)
public class Test2ProcedureDebugMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void getoFix$debugHead(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        // A null level does not block cap enforcement; only a non-null level whose m_5776_ is true
        // skips it.
        if (entity != null && (level == null || !level.m_5776_())) {
            GetoHardCapLimiter.enforceHardCaps(entity);
        }

        // The special start is tried only when m_6144_ is true for the entity. When
        // beginSingleSpecialUzumaki returns true, the original body is cancelled and only the
        // cancel trace is written at HEAD.
        if (entity != null && entity.m_6144_() && GetoUzumakiHooks.beginSingleSpecialUzumaki(level, x, y, z, entity)) {
            GetoProcedureDebugTracer.trace("Test2Procedure", "HEAD_BEGIN_SPECIAL_CANCEL", level, entity, null);
            ci.cancel();
            return;
        }

        GetoProcedureDebugTracer.trace("Test2Procedure", "HEAD", level, entity, null);
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturn(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity != null && (level == null || !level.m_5776_())) {
            // This runs after the procedure body, so the grouper sees the storage as the procedure
            // left it.
            GetoSummonStorageGrouper.rewriteStorage(entity);
        }
        GetoProcedureDebugTracer.trace("Test2Procedure", "RETURN", level, entity, null);
    }
}
