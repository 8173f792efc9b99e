/*
 * Runs /getofix through TestHost's dispatcher with sources of a chosen permission level. It checks
 * the bench results, the level-2 permission gate, the player-only debug commands, the debug on/off
 * flags, and the storage dump and reset. run asserts success and returns the latest success
 * message.
 */
package com.example.examplemod.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;
import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.mixin.Test2ProcedureDebugMixin;

import java.util.List;

import net.mcreator.jujutsucraft.procedures.Test2Procedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.ExampleHost;
import standin.MixinRuntime;

class GetoFixBenchCommandTest {
    /**
     * The third argument is the permission level: 0 for a plain player, 2 for the bench, 4 for the
     * console.
     */
    private static CommandSourceStack source(Player player, int permissionLevel) {
        return new CommandSourceStack(player, TestHost.OVERWORLD, permissionLevel);
    }

    private static String run(String command, CommandSourceStack source) {
        assertEquals(1, TestHost.DISPATCHER.execute(command, source), command);
        // Only the newest message is returned, so earlier successes on a reused source don't
        // interfere.
        return source.successes().get(source.successes().size() - 1);
    }

    /**
     * debug on also raises the global flag, which would otherwise stay on for later tests in the
     * JVM.
     */
    @AfterEach
    void globalDebugOff() {
        GetoProcedureDebugTracer.setGlobalDebugEnabled(false);
    }

    @Test
    void theBenchFindsTheSameMissingSlotAndNearestSpiritBothWays() {
        CommandSourceStack op = source(TestHost.player(), 2);
        assertEquals(1, TestHost.DISPATCHER.execute("getofix bench", op));
        List<String> lines = op.successes();
        // Both scans must report the same first missing slot, 9876, and the nearest-entity
        // selections must agree.
        assertTrue(lines.get(1).endsWith("slot legacy=9876 optimized=9876"), lines.get(1));
        assertTrue(lines.get(2).endsWith("match=true"), lines.get(2));
    }

    @Test
    void theBenchIsRefusedBelowPermissionLevel2() {
        CommandSourceStack player = source(TestHost.player(), 1);
        assertEquals(0, TestHost.DISPATCHER.execute("getofix bench", player));
        assertEquals(List.of("Permission level 2 required."), player.failures());
    }

    @Test
    void debugStatusReportsThePlayersDebuggerAndFlowAndTheConsoleIsRefused() {
        assertEquals("Geto debugger is OFF (global=OFF) | flowState=idle", run("getofix debug", source(TestHost.player(), 0)));
        // A null entity at level 4: the refusal comes from having no player, not from a lack of
        // permission.
        CommandSourceStack console = source(null, 4);
        for (String command : List.of("getofix debug status", "getofix debug on", "getofix debug dump", "getofix debug reset")) {
            assertEquals(0, TestHost.DISPATCHER.execute(command, console));
        }
        // Each of the four commands fails with the same text, so distinct leaves one line.
        assertEquals(List.of("Run this as a player."), console.failures().stream().distinct().toList());
    }

    @Test
    void debugOnAndOffSwitchThePlayersAndTheGlobalFlagAndTracingWithThem() {
        Player player = TestHost.player();
        assertEquals("Geto debugger set to ON (global ON).", run("getofix debug on", source(player, 0)));
        assertTrue(GetoProcedureDebugTracer.isDebugEnabledFor(player));
        assertTrue(GetoProcedureDebugTracer.isGlobalDebugEnabled());
        assertTrue(TestHost.log(() -> GetoProcedureDebugTracer.trace("Test2Procedure", "HEAD", TestHost.OVERWORLD, player, null))
                .contains("[GetoDebug] Test2Procedure HEAD"));

        run("getofix debug off", source(player, 0));
        assertFalse(GetoProcedureDebugTracer.isDebugEnabledFor(player));
        assertFalse(GetoProcedureDebugTracer.isGlobalDebugEnabled());
        // Moving ten ticks on takes the trace past the three-tick repeat window, so an empty log
        // shows that tracing is off rather than deduplicated.
        player.f_19797_ += 10;
        assertEquals("", TestHost.log(() -> GetoProcedureDebugTracer.trace("Test2Procedure", "HEAD", TestHost.OVERWORLD, player, null)));
    }

    @Test
    void debugDumpReportsSlotsIdentitiesViolationsAndTheLedgerAndResetForgetsThem() {
        Player player = TestHost.player();
        CompoundTag data = player.getPersistentData();
        GetoProcedureDebugTracer.setDebugEnabled(player, true);
        // Jogo in slot 1 and Hanami in slot 2, each with count 1.
        ExampleHost.store(data, 1, 4, "Jogo", 1);
        ExampleHost.store(data, 2, 14, "Hanami", 1);
        // Hanami is used up inside Test2Procedure: the storage debugger books it in the ledger.
        String diff = TestHost.log(() -> MixinRuntime.execute(Test2ProcedureDebugMixin.class,
                () -> data.m_128347_("data_cursed_spirit_manipulation2", 0), TestHost.OVERWORLD, 0, 0, 0, player));
        assertTrue(diff.contains("[GetoStorageDebug] DIFF Test2Procedure RETURN"), diff);
        // Zeroing slot 2's value inside the procedure shows up as Hanami's count dropping from 1
        // to 0.
        assertTrue(diff.contains("hanami:1.000->0.000 (-1.000)"), diff);
        // A second Jogo written past the caps is a violation.
        ExampleHost.store(data, 2, 4, "Jogo", 1);

        CommandSourceStack source = source(player, 0);
        String[] report = new String[1];
        // The command runs inside log so that both its reply and the storage debugger's lines are
        // captured.
        String log = TestHost.log(() -> report[0] = run("getofix debug dump", source));
        // Two slots hold one identity: Jogo, counted 2.000 over slots 1 and 2, breaks the single
        // cap once, and Hanami stays in the ledger.
        assertTrue(report[0].startsWith("Geto storage report: slots=2 identities=1 singleCapViolations=1 [jogo(display=Jogo,count=2.000,slots=[1, 2])]"
                + " consumedLedger=1 [hanami:1.000] | flowState="), report[0]);
        assertTrue(log.contains("[GetoStorageDebug] DUMP reason=\"command_debug_dump\" player=Geto slots=2 identities=1"), log);
        assertTrue(log.contains("[GetoStorageDebug] DUMP consumedLedger=hanami:1.000"), log);
        assertTrue(report[0].endsWith("flowState=inactive, startTick=0, lastProgressTick=0, lastStep=\"\", lastExtra=\"\", stopLogged=false"), report[0]);

        assertEquals("Geto storage debugger state reset.", run("getofix debug reset", source));
        // After reset the ledger is empty and the flow reads idle again.
        assertTrue(run("getofix debug dump", source).contains("consumedLedger=0 | flowState=idle"));
    }
}
