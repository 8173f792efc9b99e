/*
 * Registers a /getofix command tree with a bench branch and a debug branch. The bench branch
 * builds a synthetic storage tag and 2000 ArmorStand entities. It times a legacy version and a
 * CursedSpiritStorageUtil version of a first-free-slot scan and of nearest-entity selection,
 * reports the results to the log and to the command source, then calls m_146870_ on each stand.
 * The debug branches need the source entity to be a Player and pass it to
 * GetoProcedureDebugTracer, GetoStorageStateDebugger and GetoUzumakiFlowListener to show, toggle,
 * dump or reset debug state. Each handler returns 1 on success and 0 when it rejects the source.
 */
package com.example.examplemod.command;

import com.example.examplemod.debug.GetoProcedureDebugTracer;
import com.example.examplemod.debug.GetoStorageStateDebugger;
import com.example.examplemod.debug.GetoUzumakiFlowListener;
import com.example.examplemod.storage.CursedSpiritStorageUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Benchmarks GetoFix storage scanning and nearest-target selection, and toggles the Geto debugger.
 * Run with: /getofix bench
 */
public final class GetoFixBenchCommand {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Slot n is stored under this prefix followed by the decimal n, so slot 12 uses the prefix
     * plus "12".
     */
    private static final String STORAGE_PREFIX = "data_cursed_spirit_manipulation";
    private static final int MAX_SLOTS = 10000;
    /**
     * The one slot number left out of the tag, so both scans should stop here; it must lie in
     * 1..MAX_SLOTS for a scan to report it instead of MAX_SLOTS.
     */
    private static final int MISSING_SLOT = 9876;
    /**
     * The average figures in run divide by 1000.0, which matches this value.
     */
    private static final int ITERATIONS = 1000;
    private static final int ENTITY_COUNT = 2000;
    /**
     * A fixed seed places the stands at the same positions on every run, so timings compare the
     * same data.
     */
    private static final long RANDOM_SEED = 12345L;

    private GetoFixBenchCommand() {
    }

    /**
     * Both the bare debug node and debug status run debugStatus. Only bench checks a permission
     * level, inside run; the debug handlers check only for a Player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("getofix")
                .then(Commands.m_82127_("bench")
                        .executes(ctx -> run(ctx.getSource())))
                .then(Commands.m_82127_("debug")
                        .executes(ctx -> debugStatus(ctx.getSource()))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> debugStatus(ctx.getSource())))
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setDebug(ctx.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setDebug(ctx.getSource(), false)))
                        .then(Commands.m_82127_("dump")
                                .executes(ctx -> debugDump(ctx.getSource())))
                        .then(Commands.m_82127_("reset")
                                .executes(ctx -> debugReset(ctx.getSource())))));
    }

    /**
     * Timing runs in a fixed order: one cold call, then the legacy and optimized scans, then the
     * legacy and optimized selection. Each loop keeps only its last result, so the reported slots
     * and match flag come from the final iteration.
     */
    private static int run(CommandSourceStack source) {
        // When m_6761_(2) is false, the source gets an error message and nothing is built or
        // timed.
        if (!source.m_6761_(2)) {
            source.m_81352_(Component.m_237113_("Permission level 2 required."));
            return 0;
        }

        report(source, String.format(Locale.ROOT,
                "GetoFix bench: slots=%d missing=%d iterations=%d entities=%d",
                MAX_SLOTS, MISSING_SLOT, ITERATIONS, ENTITY_COUNT));

        // Fills slots 1..MAX_SLOTS except MISSING_SLOT, so a correct scan of this tag yields 9876
        // after walking past 9875 present keys.
        CompoundTag tag = new CompoundTag();
        for (int i = 1; i <= MAX_SLOTS; i++) {
            if (i != MISSING_SLOT) {
                tag.m_128347_(STORAGE_PREFIX + i, 1D);
            }
        }

        ServerLevel level = source.m_81372_();
        List<Entity> entities = new ArrayList<>(ENTITY_COUNT);
        Random random = new Random(RANDOM_SEED);
        // A null result from creation skips that index. The list can then hold fewer than
        // ENTITY_COUNT stands, and the cursed pattern still follows i, not list position.
        for (int i = 0; i < ENTITY_COUNT; i++) {
            ArmorStand stand = EntityType.f_20529_.m_20615_(level);
            if (stand == null) {
                continue;
            }
            // x and z fall between -100 and 100 and y between 64 and 74, so the origin (0, 64, 0)
            // sits at the bottom centre of the spread.
            double x = random.nextDouble() * 200.0D - 100.0D;
            double y = 64.0D + random.nextDouble() * 10.0D;
            double z = random.nextDouble() * 200.0D - 100.0D;
            stand.m_6034_(x, y, z);
            // Every fifth index (0, 5, 10, ...) is cursed with friend_num 0, giving at most 400 of
            // 2000 stands that pass the filter. The rest get friend_num 1 and fail it.
            boolean cursed = i % 5 == 0;
            stand.getPersistentData().m_128379_("CursedSpirit", cursed);
            stand.getPersistentData().m_128347_("friend_num", cursed ? 0D : 1D);
            entities.add(stand);
        }

        double originX = 0.0D;
        double originY = 64.0D;
        double originZ = 0.0D;
        // A stand matches only when the CursedSpirit flag is true and friend_num reads exactly 0.
        Predicate<Entity> filter = e -> e.getPersistentData().m_128471_("CursedSpirit")
                && e.getPersistentData().m_128459_("friend_num") == 0D;

        // A single call is timed on its own before the loops and reported as cold, so first-call
        // cost shows apart from the loop averages.
        long coldStart = System.nanoTime();
        CursedSpiritStorageUtil.computeFirstMissingSlot(tag, MAX_SLOTS);
        long coldNanos = System.nanoTime() - coldStart;

        long legacyScanStart = System.nanoTime();
        int legacySlot = 0;
        for (int i = 0; i < ITERATIONS; i++) {
            legacySlot = legacyComputeFirstMissingSlot(tag, MAX_SLOTS);
        }
        long legacyScanNanos = System.nanoTime() - legacyScanStart;

        long optimizedScanStart = System.nanoTime();
        int optimizedSlot = 0;
        for (int i = 0; i < ITERATIONS; i++) {
            optimizedSlot = CursedSpiritStorageUtil.computeFirstMissingSlot(tag, MAX_SLOTS);
        }
        long optimizedScanNanos = System.nanoTime() - optimizedScanStart;

        long legacySelectStart = System.nanoTime();
        Entity legacySelected = null;
        for (int i = 0; i < ITERATIONS; i++) {
            legacySelected = legacySelectNearest(entities, originX, originY, originZ, filter);
        }
        long legacySelectNanos = System.nanoTime() - legacySelectStart;

        long optimizedSelectStart = System.nanoTime();
        List<Entity> optimizedSelected = Collections.emptyList();
        for (int i = 0; i < ITERATIONS; i++) {
            optimizedSelected = CursedSpiritStorageUtil.selectNearestEntity(entities, originX, originY, originZ, filter);
        }
        long optimizedSelectNanos = System.nanoTime() - optimizedSelectStart;

        // The average per iteration is total nanoseconds / 1000 / 1000. For example, 4,200,000 ns
        // gives 4200 us in total and 4.20 us on average. The millisecond figures use integer
        // division, so anything under 1 ms shows as 0.
        report(source, String.format(Locale.ROOT,
                "Storage scan: legacy=%d ms (avg %.2f us) optimized=%d ms (avg %.2f us) cold=%d ms; slot legacy=%d optimized=%d",
                nanosToMillis(legacyScanNanos), nanosToMicros(legacyScanNanos) / 1000.0D,
                nanosToMillis(optimizedScanNanos), nanosToMicros(optimizedScanNanos) / 1000.0D,
                nanosToMillis(coldNanos), legacySlot, optimizedSlot));

        // match only checks that both approaches found something or that both found nothing; it
        // does not check whether they picked the same entity.
        report(source, String.format(Locale.ROOT,
                "Nearest select: legacy sort=%d ms (avg %.2f us) optimized=%d ms (avg %.2f us) match=%s",
                nanosToMillis(legacySelectNanos), nanosToMicros(legacySelectNanos) / 1000.0D,
                nanosToMillis(optimizedSelectNanos), nanosToMicros(optimizedSelectNanos) / 1000.0D,
                (legacySelected != null) == !optimizedSelected.isEmpty()));

        for (Entity entity : entities) {
            entity.m_146870_();
        }

        return 1;
    }

    /**
     * Each message is written to the logger first and then sent to the source, so the same text
     * appears in both places.
     */
    private static void report(CommandSourceStack source, String message) {
        LOGGER.info(message);
        source.m_288197_(() -> Component.m_237113_(message), false);
    }

    /**
     * A non-Player source gets an error and 0. The per-entity flag and the global flag are shown
     * separately, followed by the flow listener's description.
     */
    private static int debugStatus(CommandSourceStack source) {
        Entity entity = source.m_81373_();
        if (!(entity instanceof Player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }

        boolean enabled = GetoProcedureDebugTracer.isDebugEnabledFor(entity);
        boolean global = GetoProcedureDebugTracer.isGlobalDebugEnabled();
        source.m_288197_(() -> Component.m_237113_("Geto debugger is "
                + (enabled ? "ON" : "OFF")
                + " (global=" + (global ? "ON" : "OFF") + ")"
                + " | " + GetoUzumakiFlowListener.describe(entity)), false);
        return 1;
    }

    /**
     * Sets the per-player flag and the global flag to the same value, so "off" from any player
     * also clears the global flag.
     */
    private static int setDebug(CommandSourceStack source, boolean enabled) {
        Entity entity = source.m_81373_();
        if (!(entity instanceof Player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }

        GetoProcedureDebugTracer.setDebugEnabled(entity, enabled);
        GetoProcedureDebugTracer.setGlobalDebugEnabled(enabled);
        source.m_288197_(() -> Component.m_237113_("Geto debugger set to "
                + (enabled ? "ON" : "OFF")
                + " (global " + (enabled ? "ON" : "OFF") + ")."), false);
        return 1;
    }

    /**
     * The chat reply and the log dump both read this player's state; the log dump is labelled
     * command_debug_dump.
     */
    private static int debugDump(CommandSourceStack source) {
        Entity entity = source.m_81373_();
        if (!(entity instanceof Player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }

        String report = GetoStorageStateDebugger.buildStorageReport(entity);
        String flowReport = GetoUzumakiFlowListener.describe(entity);
        source.m_288197_(() -> Component.m_237113_("Geto storage report: " + report + " | " + flowReport), false);
        GetoStorageStateDebugger.dumpStorageToLog(entity, "command_debug_dump");
        return 1;
    }

    /**
     * Clears the storage-debugger and flow-listener state for this player. The tracer flags set by
     * setDebug are left as they are.
     */
    private static int debugReset(CommandSourceStack source) {
        Entity entity = source.m_81373_();
        if (!(entity instanceof Player)) {
            source.m_81352_(Component.m_237113_("Run this as a player."));
            return 0;
        }

        GetoStorageStateDebugger.reset(entity);
        GetoUzumakiFlowListener.reset(entity);
        source.m_288197_(() -> Component.m_237113_("Geto storage debugger state reset."), false);
        return 1;
    }

    /**
     * Linear scan that reads each key in turn until the value read equals 0, which is the case for
     * MISSING_SLOT because run never writes it. With a null tag or maxSlots at most 1 it returns
     * max(maxSlots, 1), e.g. 1 for 0 or -5. With no gap it returns maxSlots.
     */
    private static int legacyComputeFirstMissingSlot(CompoundTag tag, int maxSlots) {
        if (tag == null || maxSlots <= 1) return Math.max(maxSlots, 1);
        for (int slotIndex = 1; slotIndex <= maxSlots; slotIndex++) {
            if (tag.m_128459_(STORAGE_PREFIX + slotIndex) == 0D) {
                return slotIndex;
            }
        }
        return maxSlots;
    }

    /**
     * Sorts every matching candidate by m_20275_ from the origin and takes the first, paying for a
     * full sort on each call; it returns null when nothing matches. Ties keep list order, because
     * stream sorting of an ordered list is stable.
     */
    private static Entity legacySelectNearest(List<Entity> candidates, double originX, double originY, double originZ, Predicate<Entity> filter) {
        return candidates.stream()
                .filter(filter)
                .sorted(Comparator.comparingDouble(e -> e.m_20275_(originX, originY, originZ)))
                .findFirst()
                .orElse(null);
    }

    /**
     * Integer division truncates, e.g. 999,999 ns gives 0 ms.
     */
    private static long nanosToMillis(long nanos) {
        return nanos / 1_000_000L;
    }

    /**
     * Keeps the fraction, e.g. 1,500 ns gives 1.5.
     */
    private static double nanosToMicros(long nanos) {
        return nanos / 1000.0D;
    }
}
