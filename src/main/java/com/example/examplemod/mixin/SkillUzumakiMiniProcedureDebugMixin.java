/*
 * Traces the mini Uzumaki skill procedure at entry and exit. Both points are forwarded to
 * GetoUzumakiHooks with the third argument set to true. The first HEAD call also reports to boot
 * diagnostics. Each trace includes the persistent-data values under cnt1, cnt9 and PRESS_Z, so the
 * HEAD and RETURN lines show those values before and after the procedure body.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoUzumakiHooks;

import net.mcreator.jujutsucraft.procedures.SkillUzumakiMiniProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SkillUzumakiMiniProcedure.class, remap = false)
public class SkillUzumakiMiniProcedureDebugMixin {

    /**
     * Set on the first HEAD hit, so diagnostics are reported once while this class stays loaded.
     * It is volatile so other threads see the write.
     */
    private static volatile boolean getoFix$headHookLogged = false;

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), require = 0)
    private static void getoFix$debugHead(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (!getoFix$headHookLogged) {
            getoFix$headHookLogged = true;
            GetoBootDiagnostics.onCriticalHookHit("SkillUzumakiMiniProcedureDebugMixin#HEAD", entity);
        }

        // SkillUzumakiProcedureDebugMixin passes false here for the full procedure. buildExtra
        // runs after this hook, so the trace shows any values the hook changed.
        GetoUzumakiHooks.onUzumakiCastHead(level, entity, true);
        GetoProcedureDebugTracer.trace("SkillUzumakiMiniProcedure", "HEAD", level, entity, buildExtra(entity));
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"), require = 0)
    private static void getoFix$debugReturn(LevelAccessor level, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        GetoUzumakiHooks.onUzumakiCastReturn(level, entity, true);
        GetoProcedureDebugTracer.trace("SkillUzumakiMiniProcedure", "RETURN", level, entity, buildExtra(entity));
    }

    /**
     * A null entity yields fixed text instead of a read of persistent data.
     */
    private static String buildExtra(Entity entity) {
        if (entity == null) {
            return "entity=null";
        }

        CompoundTag data = entity.getPersistentData();
        return "cnt1=" + data.m_128459_("cnt1")
                + ", cnt9=" + data.m_128459_("cnt9")
                + ", pressZ=" + data.m_128471_("PRESS_Z");
    }
}
