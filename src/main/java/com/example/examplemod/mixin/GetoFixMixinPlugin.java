/*
 * A mixin config plugin that applies optional mixins only when their target class can be read, and
 * reports each decision to GetoBootDiagnostics. Mixins in OPTIONAL_TARGET_MIXINS are applied only
 * if a ClassNode is found for the target. Those in CRITICAL_MIXINS are always applied but are also
 * reported. Any other mixin is applied without a report. The other callbacks do nothing, and
 * getMixins adds no extra mixins.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.debug.GetoBootDiagnostics;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public class GetoFixMixinPlugin implements IMixinConfigPlugin {
	/**
	 * For these mixins, shouldApplyMixin returns false when the target class cannot be read, so
	 * their absence does not block loading.
	 */
	private static final Set<String> OPTIONAL_TARGET_MIXINS = Set.of(
			"com.example.examplemod.mixin.JujutsucraftVGetPlayerSelectCurseTechniqueNameProcedureMixin",
			"com.example.examplemod.mixin.JujutsucraftVModItemsCompatMixin",
			"com.example.examplemod.mixin.JujutsucraftVSetupAnimationsCompatMixin",
			"com.example.examplemod.mixin.UtilityJujutsuModAddSpiritMixin"
	);
	/**
	 * Being in this set only adds a diagnostic report; it does not change the decision to apply.
	 */
	private static final Set<String> CRITICAL_MIXINS = Set.of(
			"com.example.examplemod.mixin.CursedTechniqueGetoProcedureMixin",
			"com.example.examplemod.mixin.OTechniqueNameProcedureMixin",
			"com.example.examplemod.mixin.GetoHappySetProcedureMixin",
			"com.example.examplemod.mixin.Test2ProcedureDebugMixin",
			"com.example.examplemod.mixin.SkillUzumakiProcedureDebugMixin",
			"com.example.examplemod.mixin.SkillUzumakiMiniProcedureDebugMixin"
	);

	@Override
	public void onLoad(String mixinPackage) {
		GetoBootDiagnostics.onMixinPluginLoad(mixinPackage);
	}

	@Override
	public String getRefMapperConfig() {
		return null;
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		if (OPTIONAL_TARGET_MIXINS.contains(mixinClassName)) {
			boolean targetPresent = readClassNode(targetClassName) != null;
			GetoBootDiagnostics.onMixinDecision(mixinClassName, targetClassName, targetPresent, true);
			return targetPresent;
		}
		if (CRITICAL_MIXINS.contains(mixinClassName)) {
			GetoBootDiagnostics.onMixinDecision(mixinClassName, targetClassName, true, false);
		}
		return true;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
	}

	@Override
	public List<String> getMixins() {
		return null;
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
	}

	/**
	 * A null or blank name, or any exception while loading the class, gives null. The optional
	 * mixin is then skipped instead of failing.
	 */
	private static ClassNode readClassNode(String className) {
		if (className == null || className.isBlank()) return null;
		try {
			return MixinService.getService().getBytecodeProvider().getClassNode(className, false);
		} catch (Throwable ignored) {
			return null;
		}
	}
}
