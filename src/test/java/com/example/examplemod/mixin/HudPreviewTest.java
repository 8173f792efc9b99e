/*
 * Checks the HUD label and cost by calling two mixins' Uzumaki name handlers and the
 * SelectedProcedure return handler directly. Each player starts sneaking, with a selection and a
 * cost of 120 in the host's PlayerVariables. A sneaking special selection shows as Maximum:
 * Uzumaki(name) with cost 300, and the earlier cost comes back once sneaking stops. A mark made
 * through GetoExtractionState.markSingleSpiritUzumaki replaces the selected name in the label.
 */
package com.example.examplemod.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.examplemod.TestHost;
import com.example.examplemod.geto.GetoExtractionState;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.ExampleHost;
import standin.MixinRuntime;

/** The HUD name and cost on a client player. */
class HudPreviewTest {
    private static Player clientPlayer(String selected) {
        Player player = TestHost.player(TestHost.CLIENT);
        JujutsucraftModVariables.PlayerVariables vars = ExampleHost.variables(player);
        vars.PlayerSelectCurseTechniqueName = selected;
        // 120 is the cost expected back after a preview, so it has to differ from the preview's
        // 300.
        vars.PlayerSelectCurseTechniqueCost = 120.0D;
        player.m_20260_(true);
        return player;
    }

    private static String name(Class<?> mixin, Player player) {
        // Hands the handler the current selection as the host's computed name, so the result is
        // what the HUD would display.
        return MixinRuntime.returnName(mixin, "getoFix$overrideUzumakiName", player, ExampleHost.variables(player).PlayerSelectCurseTechniqueName);
    }

    @Test
    void theSneakPreviewShowsUzumakiWithCost300AndTheSavedCostComesBackWhenItEnds() {
        // Both name mixins must behave alike, so the same sequence runs against each; the message
        // in the last assertion names the mixin that failed.
        for (Class<?> mixin : new Class<?>[] {OTechniqueNameProcedureMixin.class, JujutsucraftVGetPlayerSelectCurseTechniqueNameProcedureMixin.class}) {
            Player player = clientPlayer("Hanami");
            JujutsucraftModVariables.PlayerVariables vars = ExampleHost.variables(player);
            assertEquals("Maximum: Uzumaki(Hanami)", name(mixin, player));
            assertEquals(300.0D, vars.PlayerSelectCurseTechniqueCost);
            // A second call while still sneaking must give the same label and keep 300, and the
            // later 120 shows that the saved cost is not lost by repeated calls.
            assertEquals("Maximum: Uzumaki(Hanami)", name(mixin, player));
            player.m_20260_(false);
            assertEquals("Hanami", name(mixin, player));
            assertEquals(120.0D, vars.PlayerSelectCurseTechniqueCost, mixin.getSimpleName());
        }
    }

    @Test
    void theOverrideNameWinsOverTheSelection() {
        // Grade 3 alone would not preview; the single-spirit mark, with skill 1815 set, makes
        // Mahito the label even though Mahito is not selected.
        Player player = clientPlayer("Grade 3");
        GetoExtractionState.markSingleSpiritUzumaki(player, "Mahito");
        player.getPersistentData().m_128347_("skill", 1815.0D);
        assertEquals("Maximum: Uzumaki(Mahito)", name(OTechniqueNameProcedureMixin.class, player));
        assertEquals(300.0D, ExampleHost.variables(player).PlayerSelectCurseTechniqueCost);
    }

    @Test
    void theSelectedProcedureShowsTheSneakPreviewAndLeavesOtherSelectionsAlone() {
        Player player = clientPlayer("Jogo");
        CallbackInfo ci = new CallbackInfo("execute", false);
        MixinRuntime.call(SelectedProcedureDebugMixin.class, "getoFix$debugReturnNoMap", TestHost.CLIENT, 0.0D, 0.0D, 0.0D, player, ci);
        // The return handler writes the preview straight into the player variables, whereas the
        // name mixins return it.
        assertEquals("Maximum: Uzumaki(Jogo)", ExampleHost.variables(player).PlayerSelectCurseTechniqueName);
        assertEquals(300.0D, ExampleHost.variables(player).PlayerSelectCurseTechniqueCost);

        Player other = clientPlayer("Cursed Spirit Grade 3");
        MixinRuntime.call(SelectedProcedureDebugMixin.class, "getoFix$debugReturnNoMap", TestHost.CLIENT, 0.0D, 0.0D, 0.0D, other, ci);
        // A Grade 3 selection keeps both its name and its cost of 120.
        assertEquals("Cursed Spirit Grade 3", ExampleHost.variables(other).PlayerSelectCurseTechniqueName);
        assertEquals(120.0D, ExampleHost.variables(other).PlayerSelectCurseTechniqueCost);
    }
}
