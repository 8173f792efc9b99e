/*
 * Follows the tracer through captured logs: the repeat window for identical traces, a complete
 * single-special cast, and the one-time boot report of the GetoHappySet hook. MixinRuntime runs
 * each procedure body with the named mixin's injections around it.
 */
package com.example.examplemod.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;
import com.example.examplemod.mixin.CursedTechniqueGetoProcedureMixin;
import com.example.examplemod.mixin.GetoHappySetProcedureMixin;
import com.example.examplemod.mixin.SkillUzumakiProcedureDebugMixin;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.mcreator.jujutsucraft.procedures.GetoHappySetProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import standin.ExampleHost;
import standin.MixinRuntime;

class GetoDebugTracingTest {
    private static int count(String log, String text) {
        // Counts occurrences of text. Limit -1 keeps trailing empty parts, so aXbX split on X
        // gives three parts and a count of 2; quote makes brackets literal.
        return log.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static Player debuggedPlayer() {
        Player player = TestHost.player();
        GetoProcedureDebugTracer.setDebugEnabled(player, true);
        return player;
    }

    @Test
    void aTraceLogsOnceAndTheSameOneAgainWithin3TicksDoesNot() {
        Player player = debuggedPlayer();
        Runnable trace = () -> GetoProcedureDebugTracer.trace("Test2Procedure", "HEAD", TestHost.OVERWORLD, player, null);
        String log = TestHost.log(() -> {
            trace.run();
            player.f_19797_ += 2;
            trace.run();
        });
        // Logged at tick 0, skipped at tick 2 and logged again at tick 3, so a repeat is
        // suppressed for fewer than three ticks.
        assertEquals(1, count(log, "[GetoDebug] Test2Procedure HEAD | side=SERVER tick=0"), log);
        player.f_19797_ += 1;
        assertEquals(1, count(TestHost.log(trace), "[GetoDebug] Test2Procedure HEAD | side=SERVER tick=3"));
    }

    @Test
    void aSingleSpecialCastIsFollowedFromStartToEndWithItsStorageDiff() {
        Player player = debuggedPlayer();
        ExampleHost.store(player.getPersistentData(), 1, 4, "Jogo", 1);
        ExampleHost.store(player.getPersistentData(), 2, 14, "Hanami", 1);
        ExampleHost.variables(player).PlayerSelectCurseTechniqueName = "Jogo";
        // Jogo is both selected and stored, and m_20260_(true) is set before the cast, so
        // CursedTechniqueGetoProcedure starts a single special.
        player.m_20260_(true);
        player.getPersistentData().m_128347_("skill", 1817.0D);
        String log = TestHost.log(() -> {
            MixinRuntime.execute(CursedTechniqueGetoProcedureMixin.class,
                    () -> CursedTechniqueGetoProcedure.execute(TestHost.OVERWORLD, 0, 0, 0, player), TestHost.OVERWORLD, 0, 0, 0, player);
            MixinRuntime.execute(SkillUzumakiProcedureDebugMixin.class,
                    () -> SkillUzumakiProcedure.execute(TestHost.OVERWORLD, 0, 0, 0, player), TestHost.OVERWORLD, 0, 0, 0, player);
        });
        // The flow starts at BEGIN and ends at CAST_CONTEXT_END within tick 0, so the duration is
        // 0.
        assertTrue(log.contains("[GetoFlow] START player=Geto tick=0 step=GetoUzumakiHooks/SINGLE_SPECIAL_BEGIN"), log);
        assertTrue(log.contains("[GetoFlow] END player=Geto tick=0 duration=0 endStep=GetoUzumakiHooks/CAST_CONTEXT_END"), log);
        // Only Jogo changes and slots go from 2 to 1. Hanami was set aside and put back before the
        // diff, and BEGIN was traced before storage changed.
        assertTrue(log.contains("[GetoStorageDebug] DIFF GetoUzumakiHooks CAST_CONTEXT_END player=Geto tick=0 slots=2->1"
                + " changes=[jogo:1.000->0.000 (-1.000)]"), log);
        assertTrue(GetoStorageStateDebugger.buildStorageReport(player).contains("consumedLedger=1 [jogo:"));
    }

    @Test
    void getoHappySetIsTracedAndItsFirstHitIsReportedOnce() {
        Player player = debuggedPlayer();
        Runnable happySet = () -> MixinRuntime.execute(GetoHappySetProcedureMixin.class,
                () -> GetoHappySetProcedure.execute(TestHost.OVERWORLD, 0, 0, 0, player), TestHost.OVERWORLD, 0, 0, 0, player);
        String log = TestHost.log(() -> {
            happySet.run();
            happySet.run();
        });
        // The boot flag is static and never reset, so the HEAD hook reports once across both
        // calls; any earlier call in the same JVM would leave zero reports here.
        assertEquals(1, count(log, "[GetoBoot] HookActive hook=\"GetoHappySetProcedureMixin#HEAD\" player=\"Geto\""), log);
        assertTrue(log.contains("[GetoDebug] GetoHappySetProcedure HEAD"), log);
        assertTrue(log.contains("[GetoDebug] GetoHappySetProcedure RETURN"), log);
    }
}
