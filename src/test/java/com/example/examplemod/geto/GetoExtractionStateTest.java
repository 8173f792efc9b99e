/*
 * Covers the extraction lifecycle driven by player ticks: how long a cast at skill 60405 must last
 * to consume it, when the second-technique tick mixin cancels, and the cleanup of an Uzumaki
 * override left at skill 1815 without a single special.
 */
package com.example.examplemod.geto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;
import com.example.examplemod.mixin.PlayerTickSecondTechniqueProcedureMixin;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.ExampleHost;
import standin.MixinRuntime;

class GetoExtractionStateTest {
    private static void cast(Player player, int ticks) {
        // Runs ticks+1 ticks: cast(3) holds 60405 for three ticks and writes 0 on the fourth,
        // which ends the cast.
        for (int tick = 0; tick <= ticks; tick++) {
            player.getPersistentData().m_128347_("skill", tick < ticks ? 60405.0D : 0.0D);
            ExampleHost.tick(player);
        }
    }

    @Test
    void aCastOfFourTicksConsumesTheExtractionAndRestoresThePreviousTechniqueAShorterOneDoesNot() {
        Player player = TestHost.player();
        JujutsucraftModVariables.PlayerVariables vars = ExampleHost.variables(player);
        vars.PlayerCurseTechnique2 = 3.0D;
        GetoExtractionState.activateExtraction(player, 604.0D, "Forest");
        // Activation swaps 604 in; 3.0 is what comes back once the extraction is consumed.
        assertEquals(604.0D, vars.PlayerCurseTechnique2);
        vars.SecondTechnique = true;

        // Three ticks are too few and the extraction survives; the four-tick cast that follows on
        // the same player consumes it.
        cast(player, 3);
        assertTrue(GetoExtractionState.isExtractionActive(player));

        cast(player, 4);
        assertFalse(GetoExtractionState.isExtractionActive(player));
        assertFalse(vars.SecondTechnique);
        assertEquals(3.0D, vars.PlayerCurseTechnique2);
    }

    @Test
    void theSecondTechniqueTickIsCancelledOnlyWhileAnExtractionWithAPositiveIdIsActive() {
        Player player = TestHost.player();
        assertFalse(secondTechniqueTickCancelled(player));
        GetoExtractionState.activateExtraction(player, 604.0D, "Forest");
        assertTrue(secondTechniqueTickCancelled(player));
        // The extraction is still marked active, but an id of 0 is not positive, so the tick is no
        // longer cancelled.
        player.getPersistentData().m_128347_(GetoExtractionState.TECHNIQUE_ID_KEY, 0.0D);
        assertFalse(secondTechniqueTickCancelled(player));
    }

    private static boolean secondTechniqueTickCancelled(Player player) {
        // Built cancellable so the injector can cancel it and isCancelled can report that.
        CallbackInfo ci = new CallbackInfo("execute", true);
        MixinRuntime.call(PlayerTickSecondTechniqueProcedureMixin.class, "getoFix$overrideSecondTechniqueTickDuringExtraction",
                TestHost.OVERWORLD, 0.0D, 0.0D, 0.0D, player, ci);
        return ci.isCancelled();
    }

    @Test
    void aSpecialOverrideStuckAtSkill1815WithoutASingleSpecialIsCleared() {
        Player player = TestHost.player();
        // The override is marked without beginSingleSpecialUzumaki, so no single special is
        // active. One tick then clears the mode, resets skill to 0 and drops PRESS_Z.
        GetoExtractionState.markSingleSpiritUzumaki(player, "Jogo");
        player.getPersistentData().m_128347_("skill", 1815.0D);
        player.getPersistentData().m_128379_("PRESS_Z", true);
        ExampleHost.tick(player);
        assertEquals("", GetoExtractionState.currentUzumakiOverrideMode(player));
        assertEquals(0.0D, player.getPersistentData().m_128459_("skill"));
        assertFalse(player.getPersistentData().m_128471_("PRESS_Z"));
    }
}
