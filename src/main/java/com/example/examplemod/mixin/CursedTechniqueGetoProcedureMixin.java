/*
 * A mixin that wraps CursedTechniqueGetoProcedure.execute and replaces calls inside it. At HEAD it
 * cancels the call when Z input is stale and skill is zero. It also sets a persistent flag for
 * high-grade summon casts, and may start a single special uzumaki in place of the procedure. Calls
 * inside the procedure to the uzumaki, GetoHappySet and Test2 procedures, and to the player
 * message, are replaced. At RETURN the flag set at HEAD triggers
 * GetoHardCapLimiter.enforceHardCaps and is then removed. Every injection uses require = 0, so a
 * target that does not match simply leaves that hook out.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.compat.ProcedureExecuteCompat;
import com.example.examplemod.debug.GetoBootDiagnostics;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.geto.GetoHardCapLimiter;
import com.example.examplemod.geto.GetoStorageAccess;
import com.example.examplemod.geto.GetoUzumakiHooks;

import java.util.HashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiMiniProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedTechniqueGetoProcedure.class, remap = false)
public class CursedTechniqueGetoProcedureMixin {
	/**
	 * These two procedures are named only by string and run through ProcedureExecuteCompat, so
	 * this class holds no compile-time link to them.
	 */
	private static final String GETO_HAPPY_SET_PROCEDURE = "net.mcreator.jujutsucraft.procedures.GetoHappySetProcedure";
	private static final String TEST2_PROCEDURE = "net.mcreator.jujutsucraft.procedures.Test2Procedure";
	/**
	 * A persistent-data flag that is written at HEAD and read and removed at RETURN. It carries
	 * the summon decision across the procedure body.
	 */
	private static final String PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY = "geto_fix_prune_after_high_grade_summon";
	/**
	 * Makes the HEAD hook report to GetoBootDiagnostics on its first hit only.
	 */
	private static volatile boolean getoFix$headHookLogged = false;

	/**
	 * Replaces each player message call inside execute. The message is dropped, and leftover
	 * uzumaki input cleared, when the entity is m_6144_ or its Z input is stale. Otherwise the
	 * message is sent unchanged.
	 */
	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_5661_(Lnet/minecraft/network/chat/Component;Z)V"),
			require = 0)
	private static void getoFix$redirectWipFallbackMessage(Player player, Component message, boolean showOverlay,
			LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity != null) {
			CompoundTag data = entity.getPersistentData();
			double skill = data.m_128459_("skill");
			// Input counts as stale when skill is below 0.0001 in magnitude while PRESS_Z or
			// uzumaki is still set, or an override mode string remains.
			boolean staleZInput = Math.abs(skill) < 0.0001D
					&& (data.m_128471_("PRESS_Z") || data.m_128471_("uzumaki")
					|| !data.m_128461_("geto_fix_uzumaki_override_mode").isBlank());
			if (entity.m_6144_() || staleZInput) {
				GetoUzumakiHooks.clearResidualUzumakiInput(entity);
				GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "SUPPRESS_WIP_FALLBACK",
						world, entity, "skill=" + skill + ", staleInput=" + staleZInput);
				return;
			}
		}
		player.m_5661_(message, showOverlay);
	}

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At("HEAD"), cancellable = true, require = 0)
	private static void getoFix$debugHead(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		if (!getoFix$headHookLogged) {
			getoFix$headHookLogged = true;
			GetoBootDiagnostics.onCriticalHookHit("CursedTechniqueGetoProcedureMixin#HEAD", entity);
		}
		if (entity != null) {
			CompoundTag headData = entity.getPersistentData();
			double skill = headData.m_128459_("skill");
			// A null world is treated as the server side.
			boolean onServerSide = world == null || !world.m_5776_();
			boolean skillZero = Math.abs(skill) < 0.0001D;
			boolean staleZInput = headData.m_128471_("PRESS_Z") || headData.m_128471_("uzumaki")
					|| !headData.m_128461_("geto_fix_uzumaki_override_mode").isBlank();
			// The whole procedure is cancelled only when all three conditions hold. This check
			// runs before the summon flag is written.
			if (onServerSide && skillZero && staleZInput) {
				GetoUzumakiHooks.clearResidualUzumakiInput(entity);
				ci.cancel();
				return;
			}
			// The flag is either set or removed on every server-side call that gets here, so a
			// value left over from an earlier call is overwritten.
			if (onServerSide) {
				if (getoFix$isHighGradeSummonCast(entity)) {
					headData.m_128379_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY, true);
				} else {
					headData.m_128473_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY);
				}
			}
			if (entity.m_6144_()) {
				// The bounds here are exact integers. getoFix$isHighGradeSummonCast also accepts
				// values up to 0.01 beyond them, for example 1810.995.
				boolean selectWindow = (skill >= 1811.0D && skill <= 1813.0D)
						|| (skill >= 1817.0D && skill <= 1819.0D);
				// When beginSingleSpecialUzumaki returns true, the procedure is cancelled. When it
				// returns false, the procedure runs normally.
				if (selectWindow && GetoUzumakiHooks.beginSingleSpecialUzumaki(world, x, y, z, entity)) {
					ci.cancel();
					return;
				}
			}
		}
		GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "HEAD", world, entity, null);
	}

	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/SkillUzumakiProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
			require = 0)
	private static void getoFix$redirectUzumaki(LevelAccessor world, double x, double y, double z, Entity entity) {
		// The procedure's own uzumaki call is replaced completely by
		// GetoUzumakiHooks.executeRegularUzumaki.
		GetoUzumakiHooks.executeRegularUzumaki(world, x, y, z, entity);
	}

	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/SkillUzumakiMiniProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
			require = 0)
	private static void getoFix$redirectUzumakiMini(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Passes straight through to the same target with the same arguments.
		SkillUzumakiMiniProcedure.execute(world, x, y, z, entity);
	}

	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/GetoHappySetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
			require = 0)
	private static void getoFix$redirectGetoHappySet(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Traces first. For a m_6144_ entity it then tries a single special uzumaki, and the
		// original GetoHappySet runs by name only if that attempt returns false.
		GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "REDIRECT_GETO_HAPPY_SET", world, entity, null);
		if (entity != null && entity.m_6144_() && GetoUzumakiHooks.beginSingleSpecialUzumaki(world, x, y, z, entity)) {
			return;
		}
		getoFix$invokeGetoHappySet(world, x, y, z, entity);
	}

	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/GetoHappySetProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Ljava/util/HashMap;)V"),
			require = 0)
	private static void getoFix$redirectGetoHappySetHashMap(LevelAccessor world, double x, double y, double z,
			Entity entity, HashMap<?, ?> dependencies) {
		// The overload that takes a dependency map uses the same logic. The map is dropped because
		// the name-based call passes only the world, coordinates and entity.
		getoFix$redirectGetoHappySet(world, x, y, z, entity);
	}

	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/Test2Procedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"),
			require = 0)
	private static void getoFix$redirectTest2(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Follows the same pattern as the GetoHappySet redirect, applied to Test2.
		GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "REDIRECT_TEST2", world, entity, null);
		if (entity != null && entity.m_6144_() && GetoUzumakiHooks.beginSingleSpecialUzumaki(world, x, y, z, entity)) {
			return;
		}
		getoFix$invokeTest2(world, x, y, z, entity);
	}

	@Redirect(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "INVOKE", target = "Lnet/mcreator/jujutsucraft/procedures/Test2Procedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;Ljava/util/HashMap;)V"),
			require = 0)
	private static void getoFix$redirectTest2HashMap(LevelAccessor world, double x, double y, double z,
			Entity entity, HashMap<?, ?> dependencies) {
		getoFix$redirectTest2(world, x, y, z, entity);
	}

	@Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
			at = @At("RETURN"),
			require = 0)
	private static void getoFix$debugReturn(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
		// Limited to the server side, with a null world counted as server, to match where HEAD
		// writes the flag.
		if (entity != null && (world == null || !world.m_5776_())) {
			CompoundTag returnData = entity.getPersistentData();
			if (returnData.m_128471_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY)) {
				// The flag is removed whether or not anything was pruned. A trace is written only
				// when enforceHardCaps returns true.
				boolean pruned = GetoHardCapLimiter.enforceHardCaps(entity);
				returnData.m_128473_(PRUNE_AFTER_HIGH_GRADE_SUMMON_KEY);
				if (pruned) {
					GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "POST_SUMMON_HARD_CAP_PRUNE",
							world, entity, null);
				}
			}
		}
		GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "RETURN", world, entity, null);
	}

	private static void getoFix$invokeGetoHappySet(LevelAccessor world, double x, double y, double z, Entity entity) {
		// When invoke returns false, only a trace entry is written and the call is otherwise
		// skipped.
		boolean invoked = ProcedureExecuteCompat.invoke(GETO_HAPPY_SET_PROCEDURE, world, x, y, z, entity);
		if (!invoked) {
			GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "REDIRECT_GETO_HAPPY_SET_MISSING",
					world, entity, null);
		}
	}

	private static void getoFix$invokeTest2(LevelAccessor world, double x, double y, double z, Entity entity) {
		boolean invoked = ProcedureExecuteCompat.invoke(TEST2_PROCEDURE, world, x, y, z, entity);
		if (!invoked) {
			GetoProcedureDebugTracer.trace("CursedTechniqueGetoProcedure", "REDIRECT_TEST2_MISSING",
					world, entity, null);
		}
	}

	/**
	 * A cast is high-grade when skill falls in the widened select windows, the selected curse
	 * technique is 12 within 0.01, and isSingleCapGradeSpirit accepts the selected name. For
	 * example, skill 1812 with technique 12.0 passes, but technique 11 fails.
	 */
	private static boolean getoFix$isHighGradeSummonCast(Entity entity) {
		if (entity == null) return false;
		CompoundTag headData = entity.getPersistentData();
		double skill = headData.m_128459_("skill");
		boolean selectWindow = (skill >= 1810.99D && skill <= 1813.01D)
				|| (skill >= 1816.99D && skill <= 1819.01D);
		if (!selectWindow) return false;
		// One-element arrays let the capability lambda write values out. If the capability is
		// absent they stay at 0 and "", so the technique check below returns false.
		double[] selectedTechniqueRef = new double[] { 0.0D };
		String[] selectedNameRef = new String[] { "" };
		entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
			selectedTechniqueRef[0] = vars.PlayerSelectCurseTechnique;
			selectedNameRef[0] = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
		});
		if (Math.abs(selectedTechniqueRef[0] - 12.0D) > 0.01D) return false;
		return GetoStorageAccess.isSingleCapGradeSpirit(selectedNameRef[0]);
	}
}
