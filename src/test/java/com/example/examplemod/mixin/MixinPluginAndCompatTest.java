/*
 * Covers the mod's mixin config plugin and its two jujutsucraftv compatibility mixins.
 * GetoFixMixinPlugin.shouldApplyMixin is asked about three mixins twice while TestHost.log
 * captures output, so both the decisions and the number of log entries can be checked. The
 * item-compat redirects are called with a ResourceLocation and must give back its path. The
 * animation guard is called once with an object that cannot register, which must be logged rather
 * than thrown, and once with a FactoryHolder, which must end up holding the factory.
 */
package com.example.examplemod.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;

import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import standin.MixinRuntime;

class MixinPluginAndCompatTest {
    private static final String PACKAGE = "com.example.examplemod.mixin.";

    @Test
    void optionalMixinsApplyOnlyWhenTheirTargetCanBeReadCriticalOnesAlwaysAndEachDecisionIsLoggedOnce() {
        GetoFixMixinPlugin plugin = new GetoFixMixinPlugin();
        boolean[] applied = new boolean[3];
        String log = TestHost.log(() -> {
            // Asking the same questions in a second round must not add log lines, since exactly
            // three decisions are expected for six calls.
            for (int round = 0; round < 2; round++) {
                // An optional compat mixin whose jujutsucraftv target cannot be read is skipped.
                applied[0] = plugin.shouldApplyMixin("net.mcreator.jujutsucraftv.init.JujutsucraftvModItems", PACKAGE + "JujutsucraftVModItemsCompatMixin");
                // An optional mixin whose target is a readable host class applies.
                applied[1] = plugin.shouldApplyMixin("net.mcreator.jujutsucraft.procedures.SelectedProcedure", PACKAGE + "JujutsucraftVSetupAnimationsCompatMixin");
                // GetoHappySetProcedureMixin is not optional, so it applies even though
                // MissingProcedure does not exist, and the log records optional=false.
                applied[2] = plugin.shouldApplyMixin("net.mcreator.jujutsucraft.procedures.MissingProcedure", PACKAGE + "GetoHappySetProcedureMixin");
            }
        });
        assertFalse(applied[0]);
        assertTrue(applied[1]);
        assertTrue(applied[2]);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of MixinDecision entries.
        assertEquals(3, log.split("\\[GetoBoot\\] MixinDecision", -1).length - 1, log);
        assertTrue(log.contains("mixin=\"" + PACKAGE + "JujutsucraftVModItemsCompatMixin\" target=\"net.mcreator.jujutsucraftv.init.JujutsucraftvModItems\" apply=false optional=true"), log);
        assertTrue(log.contains("mixin=\"" + PACKAGE + "GetoHappySetProcedureMixin\" target=\"net.mcreator.jujutsucraft.procedures.MissingProcedure\" apply=true optional=false"), log);
    }

    @Test
    void theItemsRedirectsReturnThePath() {
        ResourceLocation id = new ResourceLocation("jujutsucraftv", "cursed_tool");
        // Both redirects return the path of jujutsucraftv:cursed_tool, so whichever method the
        // jujutsucraftv code calls, it gets the same string.
        assertEquals("cursed_tool", MixinRuntime.call(JujutsucraftVModItemsCompatMixin.class, "getoFix$usePathWhenJjcvCallsMissingMethod", id));
        assertEquals("cursed_tool", MixinRuntime.call(JujutsucraftVModItemsCompatMixin.class, "getoFix$usePathWhenJjcvCallsMappedMethod", id));
    }

    @Test
    void aFailingAnimationFactoryRegistrationIsLoggedAndAWorkingOneRegisters() {
        ResourceLocation id = new ResourceLocation("jujutsucraftv", "animation");
        PlayerAnimationFactory factory = player -> null;
        String log = TestHost.log(() -> MixinRuntime.call(JujutsucraftVSetupAnimationsCompatMixin.class,
                "getoFix$guardJjcvAnimationFactoryRegistration", new Object(), id, 42, factory));
        assertTrue(log.contains("[GetoFix] Skipping jujutsucraftv animation factory registration to avoid startup crash: java.lang.NoSuchMethodException"), log);

        PlayerAnimationFactory.FactoryHolder holder = new PlayerAnimationFactory.FactoryHolder();
        // With a FactoryHolder the same guard registers the factory under the id.
        MixinRuntime.call(JujutsucraftVSetupAnimationsCompatMixin.class, "getoFix$guardJjcvAnimationFactoryRegistration", holder, id, 42, factory);
        assertSame(factory, holder.get(id));
    }
}
