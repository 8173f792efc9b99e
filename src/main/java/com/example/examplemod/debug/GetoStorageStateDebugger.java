/*
 * Tracks how a player's stored spirit slots change across a fixed set of procedures and logs count
 * diffs, single-cap violations and a per-player consumption ledger. At a start phase
 * observeProcedure stores a Snapshot keyed by procedure and player. At the matching end phase it
 * takes a second Snapshot, compares it with the stored one (or with the player's last end
 * snapshot), and feeds each identity's count delta into the ledger: decreases add debt and
 * increases pay it down. Every throttled log line goes through emitEvent, which drops an identical
 * message under the same key within two ticks. All state sits in static maps keyed by player UUID
 * or by strings that contain it, and reset clears them for one player.
 */
package com.example.examplemod.debug;

import com.example.examplemod.geto.GetoStorageAccess;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;

/**
 * Holds only static state and helpers; the private constructor keeps it from being instantiated.
 */
public final class GetoStorageStateDebugger {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Tolerance for comparing double counts: a delta of at most 1.0e-4 in size counts as no
     * change, and a ledger entry that falls to this level is removed.
     */
    private static final double EPSILON = 1.0e-4;
    /**
     * Caps the items joined into DIFF and SNAPSHOT log lines; the rest collapse into a "...+N
     * more" tail.
     */
    private static final int MAX_CHANGE_ITEMS = 10;
    /**
     * Smaller cap used by the one-line report returned from buildStorageReport.
     */
    private static final int MAX_REPORT_ITEMS = 8;
    /**
     * An identical message under the same event key is dropped if fewer than this many ticks have
     * passed: a repeat at ticks 100 and 101 logs once, and a third at 102 logs again.
     */
    private static final int EVENT_MIN_INTERVAL_TICKS = 2;
    private static final String WRAPPER_PROCEDURE = "CursedTechniqueGetoProcedure";
    /**
     * A recent end-phase diff from one of these procedures can make the wrapper's identical diff
     * skip the ledger update.
     */
    private static final Set<String> INNER_LEDGER_PROCEDURES = Set.of(
            "GetoHappySetProcedure",
            "Test2Procedure"
    );
    /**
     * observeProcedure ignores any procedure name outside this set.
     */
    private static final Set<String> TRACKED_PROCEDURES = Set.of(
            "CursedTechniqueGetoProcedure",
            "GetoHappySetProcedure",
            "Test2Procedure",
            "CursedSpiritBallFoodEatenProcedure",
            "SkillUzumakiProcedure",
            "SkillUzumakiMiniProcedure",
            "GetoUzumakiHooks"
    );

    /**
     * Keyed by "procedure|uuid"; holds the start snapshot until the matching end phase removes it.
     * A second start before an end overwrites the first.
     */
    private static final Map<String, Snapshot> OPEN_PROCEDURE_SNAPSHOTS = new ConcurrentHashMap<>();
    /**
     * After-snapshot of each player's most recent end phase; used as the baseline when an end
     * phase has no open start snapshot.
     */
    private static final Map<UUID, Snapshot> LAST_SNAPSHOT_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Per player, identity key to outstanding consumed amount. Entries are created lazily by
     * ledgerFor and removed once paid down to EPSILON or less.
     */
    private static final Map<UUID, Map<String, Double>> CONSUMED_LEDGER_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Latest end-phase diff with non-empty deltas per player, read by the wrapper suppression
     * check.
     */
    private static final Map<UUID, LedgerDiffSignature> LAST_LEDGER_DIFF_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Last logged message hash and tick per event key, used by emitEvent's throttle.
     */
    private static final Map<String, EventState> LAST_EVENT_STATE = new ConcurrentHashMap<>();

    private GetoStorageStateDebugger() {
    }

    /**
     * Acts only for a Player on a non-null level whose m_5776_() is false, and only for a tracked
     * procedure with a non-blank phase.
     */
    public static void observeProcedure(String procedure, String phase, LevelAccessor level, Entity entity, String extra) {
        if (!(entity instanceof Player player) || level == null || level.m_5776_()) {
            return;
        }
        if (!TRACKED_PROCEDURES.contains(procedure)) {
            return;
        }
        if (phase == null || phase.isBlank()) {
            return;
        }

        // Phases are matched case-insensitively: "head" becomes "HEAD" and opens a snapshot, while
        // a phase such as "TICK" is neither start nor end and is ignored.
        String normalizedPhase = phase.toUpperCase(Locale.ROOT);
        String key = procedureKey(procedure, player.m_20148_());
        if (isStartPhase(normalizedPhase)) {
            // A start phase only records the baseline; nothing is logged here.
            OPEN_PROCEDURE_SNAPSHOTS.put(key, captureSnapshot(player));
            return;
        }
        if (!isEndPhase(normalizedPhase)) {
            return;
        }

        Snapshot after = captureSnapshot(player);
        // Removing the entry means a later end without a new start falls back to the last end
        // snapshot instead of reusing this one.
        Snapshot before = OPEN_PROCEDURE_SNAPSHOTS.remove(key);
        if (before == null) {
            before = LAST_SNAPSHOT_BY_PLAYER.get(player.m_20148_());
        }
        // Stored before the comparison, so the next end phase without a start diffs against this
        // state.
        LAST_SNAPSHOT_BY_PLAYER.put(player.m_20148_(), after);
        // With no baseline at all, such as the first end phase after startup or reset, a diff is
        // impossible and only single-cap violations can be reported.
        if (before == null) {
            logSnapshotIfViolation(procedure, phase, player, after, extra);
            return;
        }
        analyzeAndLogDiff(procedure, phase, player, before, after, extra);
    }

    /**
     * Adds count to the ledger under the normalized key. For example, identityKey null with
     * displayName "Fly Head!" gives key "flyhead", and an existing 2.0 plus count 3 becomes 5.0. A
     * zero or negative count, or a key that normalizes to blank, is ignored.
     */
    public static void recordExplicitConsumption(Entity entity, String displayName, String identityKey, int count, String reason) {
        if (!(entity instanceof Player player) || count <= 0) {
            return;
        }
        String key = normalizeIdentity(identityKey, displayName);
        if (key.isBlank()) {
            return;
        }
        Map<String, Double> ledger = ledgerFor(player.m_20148_());
        double previous = ledger.getOrDefault(key, 0.0D);
        double current = previous + count;
        ledger.put(key, current);
        long tick = player.f_19797_;
        // The ledger total is part of the message, so successive additions usually differ and are
        // not throttled.
        emitEvent(
                "consumed|" + player.m_20148_() + "|" + key,
                tick,
                "[GetoStorageDebug] CONSUMED_TRACK player=" + player.m_36316_().getName()
                        + " key=" + quote(key)
                        + " add=" + fmt(count)
                        + " ledger=" + fmt(current)
                        + " reason=" + quote(reason)
        );
    }

    /**
     * Builds a one-line summary such as "slots=3 identities=2 singleCapViolations=0
     * consumedLedger=1 [flyhead:2.000]". A non-player gets a fixed message.
     */
    public static String buildStorageReport(Entity entity) {
        if (!(entity instanceof Player player)) {
            return "Run this as a player.";
        }
        Snapshot snapshot = captureSnapshot(player);
        List<String> violations = detectSingleCapViolations(snapshot);
        // ledgerFor creates an empty ledger for the player if none exists, so calling this report
        // can leave an empty entry behind.
        Map<String, Double> ledger = new LinkedHashMap<>(ledgerFor(player.m_20148_()));

        StringBuilder report = new StringBuilder();
        report.append("slots=").append(snapshot.slots.size()).append(" identities=").append(snapshot.identities.size());
        if (violations.isEmpty()) {
            report.append(" singleCapViolations=0");
        } else {
            // Only the first MAX_REPORT_ITEMS violations are listed, and the rest are counted in
            // the tail.
            report.append(" singleCapViolations=").append(violations.size()).append(" [").append(joinLimited(violations, MAX_REPORT_ITEMS)).append("]");
        }
        if (ledger.isEmpty()) {
            report.append(" consumedLedger=0");
        } else {
            report.append(" consumedLedger=").append(ledger.size()).append(" [")
                    .append(joinLimited(formatLedgerEntries(ledger), MAX_REPORT_ITEMS))
                    .append("]");
        }
        return report.toString();
    }

    /**
     * Writes straight to LOGGER without emitEvent, so repeated dumps are never throttled. It lists
     * at most 30 identities and 30 ledger entries.
     */
    public static void dumpStorageToLog(Entity entity, String reason) {
        if (!(entity instanceof Player player)) {
            return;
        }
        Snapshot snapshot = captureSnapshot(player);
        List<String> lines = new ArrayList<>();
        lines.add("[GetoStorageDebug] DUMP reason=" + quote(reason) + " player=" + player.m_36316_().getName()
                + " slots=" + snapshot.slots.size()
                + " identities=" + snapshot.identities.size());

        List<IdentityStats> sorted = new ArrayList<>(snapshot.identities.values());
        // Highest total count first. List.sort is stable, so ties keep the slot-reading order.
        sorted.sort(Comparator.comparingDouble(IdentityStats::totalCount).reversed());
        for (int i = 0; i < sorted.size() && i < 30; i++) {
            IdentityStats stats = sorted.get(i);
            lines.add("[GetoStorageDebug] DUMP identity=" + quote(stats.identityKey())
                    + " display=" + quote(stats.displayName())
                    + " count=" + fmt(stats.totalCount())
                    + " slots=" + stats.slotCount()
                    + " singleCap=" + stats.singleCap()
                    + " slotIds=" + stats.slotIds());
        }

        // When the ledger is empty, no ledger line is added.
        Map<String, Double> ledger = ledgerFor(player.m_20148_());
        if (!ledger.isEmpty()) {
            lines.add("[GetoStorageDebug] DUMP consumedLedger=" + joinLimited(formatLedgerEntries(ledger), 30));
        }
        for (String line : lines) {
            LOGGER.info(line);
        }
    }

    public static void reset(Entity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }
        UUID uuid = player.m_20148_();
        LAST_SNAPSHOT_BY_PLAYER.remove(uuid);
        CONSUMED_LEDGER_BY_PLAYER.remove(uuid);
        LAST_LEDGER_DIFF_BY_PLAYER.remove(uuid);
        // procedureKey always ends keys with "|uuid", so a suffix match selects this player's open
        // snapshots.
        OPEN_PROCEDURE_SNAPSHOTS.keySet().removeIf(key -> key.endsWith("|" + uuid));
        // The UUID sits in the middle of event keys, so a contains match is used instead.
        LAST_EVENT_STATE.keySet().removeIf(key -> key.contains(uuid.toString()));
    }

    /**
     * Expects an uppercased phase. It is a start phase if it equals "HEAD" or ends in _HEAD,
     * _START or _BEGIN.
     */
    private static boolean isStartPhase(String phase) {
        return "HEAD".equals(phase) || phase.endsWith("_HEAD") || phase.endsWith("_START") || phase.endsWith("_BEGIN");
    }

    /**
     * An uppercased phase is an end phase if it equals "RETURN" or ends in _RETURN or _END, so
     * "INNER_END" counts and "ENDING" does not.
     */
    private static boolean isEndPhase(String phase) {
        return "RETURN".equals(phase) || phase.endsWith("_RETURN") || phase.endsWith("_END");
    }

    private static String procedureKey(String procedure, UUID uuid) {
        return procedure + "|" + uuid;
    }

    /**
     * Reads the stored slots from the player's persistent data through GetoStorageAccess and
     * groups them by identity key into per-identity totals.
     */
    private static Snapshot captureSnapshot(Player player) {
        List<GetoStorageAccess.StoredSpiritSlot> slots = GetoStorageAccess.readStoredSpirits(player.getPersistentData());
        Map<String, IdentityStatsBuilder> builders = new LinkedHashMap<>();
        List<SlotState> slotStates = new ArrayList<>(slots.size());
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            // Prefers GetoStorageAccess's identity key; if that is blank, it falls back to the
            // lowercase alphanumeric form of the spirit name.
            String identity = normalizeIdentity(GetoStorageAccess.debugSpiritIdentityKey(slot.spiritName(), slot.yData()), slot.spiritName());
            if (identity.isBlank()) {
                // If both are blank, the slot gets its own "slot_<n>" identity so it is still
                // counted instead of merging with other nameless slots.
                identity = "slot_" + slot.slot();
            }
            String identityKey = identity;
            boolean singleCap = GetoStorageAccess.isSingleCapGradeSpirit(slot.spiritName(), slot.yData());
            // A positive friendNum counts as that many spirits, and zero or negative counts as
            // one. So friendNum 3.0 adds 3, while 0.0 adds 1. SlotState still keeps the raw value.
            double count = slot.friendNum() > 0.0D ? slot.friendNum() : 1.0D;
            slotStates.add(new SlotState(slot.slot(), slot.yData(), slot.spiritName(), slot.friendNum(), identityKey, singleCap));

            // The LinkedHashMap keeps identities in first-seen slot order, and that order carries
            // through to diffs and violation lists.
            IdentityStatsBuilder builder = builders.computeIfAbsent(identityKey, ignored -> new IdentityStatsBuilder(identityKey));
            // The first non-blank spirit name seen for an identity becomes its display name.
            builder.displayName = chooseDisplayName(builder.displayName, slot.spiritName());
            builder.totalCount += count;
            builder.slotCount++;
            // An identity is single-cap if any of its slots is.
            builder.singleCap = builder.singleCap || singleCap;
            builder.slotIds.add(slot.slot());
        }

        Map<String, IdentityStats> identities = new LinkedHashMap<>();
        for (IdentityStatsBuilder builder : builders.values()) {
            identities.put(builder.identityKey, builder.build());
        }
        return new Snapshot(player.f_19797_, slotStates, identities);
    }

    /**
     * Compares per-identity totals, updates the ledger from the deltas unless the wrapper
     * duplicate is suppressed, then logs a DIFF line when there are changes or violations.
     */
    private static void analyzeAndLogDiff(String procedure, String phase, Player player, Snapshot before, Snapshot after, String extra) {
        Map<String, Double> beforeCounts = counts(before.identities);
        Map<String, Double> afterCounts = counts(after.identities);
        Map<String, Double> deltas = new LinkedHashMap<>();
        List<String> identityChanges = new ArrayList<>();

        // Taking the union of both key sets means an identity that vanished or appeared is
        // compared against 0. For example, "flyhead" at 2 before and absent after gives a delta of
        // -2.
        Set<String> allKeys = new LinkedHashSet<>();
        allKeys.addAll(beforeCounts.keySet());
        allKeys.addAll(afterCounts.keySet());
        for (String key : allKeys) {
            double oldCount = beforeCounts.getOrDefault(key, 0.0D);
            double newCount = afterCounts.getOrDefault(key, 0.0D);
            double delta = newCount - oldCount;
            if (Math.abs(delta) <= EPSILON) {
                continue;
            }
            deltas.put(key, delta);
            identityChanges.add(key + ":" + fmt(oldCount) + "->" + fmt(newCount) + " (" + signed(delta) + ")");
        }

        // Checked before rememberLedgerDiff below runs, so the check sees the previous end phase's
        // signature and not this one.
        boolean suppressWrapperLedgerDuplication = shouldSuppressWrapperLedgerDuplication(
                player,
                procedure,
                phase,
                before.slots.size(),
                after.slots.size(),
                deltas
        );

        if (!suppressWrapperLedgerDuplication) {
            for (Map.Entry<String, Double> entry : deltas.entrySet()) {
                String key = entry.getKey();
                double delta = entry.getValue();
                updateConsumedLedgerForDelta(player, key, delta, after.identities.get(key), procedure, phase);
            }
        }

        // Violations are read from the after state even when no count changed, so a lasting
        // violation is reported at each end phase, subject to throttling.
        List<String> violations = detectSingleCapViolations(after);
        if (identityChanges.isEmpty() && violations.isEmpty()) {
            return;
        }

        long tick = after.tick;
        StringBuilder message = new StringBuilder();
        message.append("[GetoStorageDebug] DIFF ")
                .append(procedure)
                .append(" ")
                .append(phase)
                .append(" player=").append(player.m_36316_().getName())
                .append(" tick=").append(tick)
                .append(" slots=").append(before.slots.size()).append("->").append(after.slots.size());
        if (!identityChanges.isEmpty()) {
            message.append(" changes=[").append(joinLimited(identityChanges, MAX_CHANGE_ITEMS)).append("]");
        }
        if (!violations.isEmpty()) {
            message.append(" singleCapViolations=[").append(joinLimited(violations, MAX_CHANGE_ITEMS)).append("]");
        }
        if (extra != null && !extra.isBlank()) {
            message.append(" extra=").append(quote(extra));
        }
        // The message hash is part of the event key, so different messages never throttle each
        // other; only an identical message within two ticks is dropped.
        emitEvent("diff|" + player.m_20148_() + "|" + procedure + "|" + phase + "|" + message.toString().hashCode(), tick, message.toString());
        // The wrapper's own diff is remembered too, replacing the inner procedure's signature.
        // This step is skipped when nothing changed and nothing is violated.
        rememberLedgerDiff(player, procedure, phase, before.slots.size(), after.slots.size(), deltas);
    }

    // The wrapper procedure ends in the same tick as an inner procedure with the identical diff;
    // skip it so the ledger is not updated twice for the same change.
    private static boolean shouldSuppressWrapperLedgerDuplication(
            Player player,
            String procedure,
            String phase,
            int beforeSlots,
            int afterSlots,
            Map<String, Double> deltas
    ) {
        // An empty delta map never suppresses, because there is nothing for the ledger to do.
        if (player == null || procedure == null || phase == null || deltas == null || deltas.isEmpty()) {
            return false;
        }
        if (!isEndPhase(phase.toUpperCase(Locale.ROOT))) {
            return false;
        }
        if (!WRAPPER_PROCEDURE.equals(procedure)) {
            return false;
        }

        LedgerDiffSignature previous = LAST_LEDGER_DIFF_BY_PLAYER.get(player.m_20148_());
        if (previous == null) {
            return false;
        }
        // The inner diff must come from the same value of f_19797_ as the current one.
        if (previous.tick() != player.f_19797_) {
            return false;
        }
        if (!INNER_LEDGER_PROCEDURES.contains(previous.procedure())) {
            return false;
        }
        // The slot counts before and after must both match, as well as the deltas.
        if (previous.beforeSlots() != beforeSlots || previous.afterSlots() != afterSlots) {
            return false;
        }
        return sameDeltas(previous.deltas(), deltas);
    }

    /**
     * Stores a copy of the deltas, so later changes to the caller's map do not alter the
     * signature. Non-end phases and empty deltas are not recorded.
     */
    private static void rememberLedgerDiff(
            Player player,
            String procedure,
            String phase,
            int beforeSlots,
            int afterSlots,
            Map<String, Double> deltas
    ) {
        if (player == null || procedure == null || phase == null || deltas == null || deltas.isEmpty()) {
            return;
        }
        if (!isEndPhase(phase.toUpperCase(Locale.ROOT))) {
            return;
        }
        LAST_LEDGER_DIFF_BY_PLAYER.put(
                player.m_20148_(),
                new LedgerDiffSignature(procedure, player.f_19797_, beforeSlots, afterSlots, new LinkedHashMap<>(deltas))
        );
    }

    /**
     * Equal sizes, plus every left key present on the right, means the key sets are identical.
     * Each value then has to be within EPSILON.
     */
    private static boolean sameDeltas(Map<String, Double> left, Map<String, Double> right) {
        if (left == null || right == null) {
            return false;
        }
        if (left.size() != right.size()) {
            return false;
        }
        for (Map.Entry<String, Double> entry : left.entrySet()) {
            Double rightValue = right.get(entry.getKey());
            if (rightValue == null) {
                return false;
            }
            if (Math.abs(entry.getValue() - rightValue) > EPSILON) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used when an end phase has no baseline; it logs only when the snapshot already holds a
     * single-cap violation.
     */
    private static void logSnapshotIfViolation(String procedure, String phase, Player player, Snapshot snapshot, String extra) {
        List<String> violations = detectSingleCapViolations(snapshot);
        if (violations.isEmpty()) {
            return;
        }
        long tick = snapshot.tick;
        String message = "[GetoStorageDebug] SNAPSHOT " + procedure + " " + phase + " player=" + player.m_36316_().getName()
                + " tick=" + tick
                + " singleCapViolations=[" + joinLimited(violations, MAX_CHANGE_ITEMS) + "]"
                + (extra == null || extra.isBlank() ? "" : " extra=" + quote(extra));
        emitEvent("snapshot|" + player.m_20148_() + "|" + procedure + "|" + phase + "|" + message.hashCode(), tick, message);
    }

    /**
     * A decrease adds its size to the ledger. An increase pays down any existing debt, then checks
     * whether a single-cap identity now holds more than one.
     */
    private static void updateConsumedLedgerForDelta(
            Player player,
            String identityKey,
            double delta,
            IdentityStats afterStats,
            String procedure,
            String phase
    ) {
        Map<String, Double> ledger = ledgerFor(player.m_20148_());
        long tick = player.f_19797_;

        // Example: a delta of -2 with a ledger entry of 1 leaves 3.
        if (delta < -EPSILON) {
            double previous = ledger.getOrDefault(identityKey, 0.0D);
            double current = previous + (-delta);
            ledger.put(identityKey, current);
            emitEvent(
                    "ledger-consume|" + player.m_20148_() + "|" + identityKey,
                    tick,
                    "[GetoStorageDebug] LEDGER_CONSUME player=" + player.m_36316_().getName()
                            + " key=" + quote(identityKey)
                            + " delta=" + signed(delta)
                            + " ledger=" + fmt(current)
                            + " source=" + procedure + "/" + phase
            );
            return;
        }

        // The caller only passes deltas larger than EPSILON in size, so this mainly guards direct
        // calls.
        if (delta <= EPSILON) {
            return;
        }
        // Example: debt 3 and delta +2 clear 2 and leave 1. Delta +5 clears only 3, and the entry
        // is removed. An increase with no debt leaves the ledger unchanged.
        double debt = ledger.getOrDefault(identityKey, 0.0D);
        if (debt > EPSILON) {
            double cleared = Math.min(debt, delta);
            double remaining = debt - cleared;
            if (remaining <= EPSILON) {
                ledger.remove(identityKey);
            } else {
                ledger.put(identityKey, remaining);
            }
            emitEvent(
                    "ledger-restore|" + player.m_20148_() + "|" + identityKey,
                    tick,
                    "[GetoStorageDebug] LEDGER_RESTORE player=" + player.m_36316_().getName()
                            + " key=" + quote(identityKey)
                            + " delta=" + signed(delta)
                            + " cleared=" + fmt(cleared)
                            + " remainingDebt=" + fmt(Math.max(0.0D, remaining))
                            + " source=" + procedure + "/" + phase
            );
        }

        // Runs for every increase, whether or not any debt was cleared. It uses the same threshold
        // as detectSingleCapViolations.
        if (afterStats != null && afterStats.singleCap() && (afterStats.totalCount() > 1.0001D || afterStats.slotCount() > 1)) {
            emitEvent(
                    "restore-anomaly|" + player.m_20148_() + "|" + identityKey,
                    tick,
                    "[GetoStorageDebug] RESTORE_ANOMALY player=" + player.m_36316_().getName()
                            + " key=" + quote(identityKey)
                            + " delta=" + signed(delta)
                            + " afterCount=" + fmt(afterStats.totalCount())
                            + " slotCount=" + afterStats.slotCount()
                            + " slots=" + afterStats.slotIds()
                            + " source=" + procedure + "/" + phase
            );
        }
    }

    /**
     * A single-cap identity is in violation when its total is above 1.0001, which gives some slack
     * over 1 for double error, or when it spans more than one slot. For example, two slots with
     * count 1 each are a violation.
     */
    private static List<String> detectSingleCapViolations(Snapshot snapshot) {
        List<String> violations = new ArrayList<>();
        for (IdentityStats stats : snapshot.identities.values()) {
            if (!stats.singleCap()) {
                continue;
            }
            if (stats.totalCount() > 1.0001D || stats.slotCount() > 1) {
                violations.add(stats.identityKey()
                        + "(display=" + stats.displayName()
                        + ",count=" + fmt(stats.totalCount())
                        + ",slots=" + stats.slotIds() + ")");
            }
        }
        return violations;
    }

    /**
     * Flattens identity stats into identity-to-total, keeping insertion order.
     */
    private static Map<String, Double> counts(Map<String, IdentityStats> identities) {
        Map<String, Double> counts = new LinkedHashMap<>();
        for (Map.Entry<String, IdentityStats> entry : identities.entrySet()) {
            counts.put(entry.getKey(), entry.getValue().totalCount());
        }
        return counts;
    }

    /**
     * Creates and stores an empty ledger on first access, so even read-only callers leave an
     * entry.
     */
    private static Map<String, Double> ledgerFor(UUID uuid) {
        return CONSUMED_LEDGER_BY_PLAYER.computeIfAbsent(uuid, ignored -> new LinkedHashMap<>());
    }

    /**
     * Logs unless the same key last logged the same message hash fewer than
     * EVENT_MIN_INTERVAL_TICKS ticks ago. A different message, or a first message, always logs and
     * resets the tick.
     */
    private static void emitEvent(String eventKey, long tick, String message) {
        EventState previous = LAST_EVENT_STATE.get(eventKey);
        int hash = message.hashCode();
        if (previous != null && previous.hash == hash && (tick - previous.tick) < EVENT_MIN_INTERVAL_TICKS) {
            return;
        }
        LAST_EVENT_STATE.put(eventKey, new EventState(hash, tick));
        LOGGER.info(message);
    }

    /**
     * Largest outstanding amount first, formatted as "key:amount" with three decimals.
     */
    private static List<String> formatLedgerEntries(Map<String, Double> ledger) {
        if (ledger == null || ledger.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map.Entry<String, Double>> entries = new ArrayList<>(ledger.entrySet());
        entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        List<String> formatted = new ArrayList<>(entries.size());
        for (Map.Entry<String, Double> entry : entries) {
            formatted.add(entry.getKey() + ":" + fmt(entry.getValue()));
        }
        return formatted;
    }

    /**
     * Keeps the current name once it is non-blank, and turns a null candidate into "".
     */
    private static String chooseDisplayName(String current, String candidate) {
        if (current == null || current.isBlank()) {
            return candidate == null ? "" : candidate;
        }
        return current;
    }

    /**
     * Uses the trimmed identity if it is non-blank. Otherwise it keeps only ASCII letters and
     * digits of the lowercased fallback, so "Fly Head!" gives "flyhead". A name with no such
     * characters gives "".
     */
    private static String normalizeIdentity(String identity, String fallbackName) {
        String base = identity == null ? "" : identity.trim();
        if (!base.isBlank()) {
            return base;
        }
        if (fallbackName == null || fallbackName.isBlank()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(fallbackName.length());
        String lower = fallbackName.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * Joins up to maxItems values with "; ". For example, 12 values with a maximum of 10 give the
     * first ten followed by "; ...+2 more".
     */
    private static String joinLimited(List<String> values, int maxItems) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int limit = Math.min(values.size(), maxItems);
        for (int i = 0; i < limit; i++) {
            if (i > 0) {
                builder.append("; ");
            }
            builder.append(values.get(i));
        }
        if (values.size() > limit) {
            builder.append("; ...+").append(values.size() - limit).append(" more");
        }
        return builder.toString();
    }

    /**
     * Three decimals; Locale.ROOT keeps the decimal separator a dot whatever the default locale
     * is.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * Zero and positive values get a leading "+", so deltas always show a sign.
     */
    private static String signed(double value) {
        return value >= 0.0D ? "+" + fmt(value) : fmt(value);
    }

    /**
     * A null text becomes an empty quoted string, and inner double quotes turn into single quotes
     * so the quoted log field stays delimited.
     */
    private static String quote(String text) {
        if (text == null) {
            return "\"\"";
        }
        return "\"" + text.replace("\"", "'") + "\"";
    }

    /**
     * State of one player's storage at one tick: raw slots plus per-identity totals.
     */
    private record Snapshot(
            long tick,
            List<SlotState> slots,
            Map<String, IdentityStats> identities
    ) {
    }

    /**
     * One stored slot as read, tagged with the identity key and single-cap flag it was grouped
     * under.
     */
    private record SlotState(
            int slot,
            double yData,
            String spiritName,
            double friendNum,
            String identityKey,
            boolean singleCap
    ) {
    }

    /**
     * Totals for one identity: summed count, number of slots, single-cap flag and the slot ids in
     * read order.
     */
    private record IdentityStats(
            String identityKey,
            String displayName,
            double totalCount,
            int slotCount,
            boolean singleCap,
            List<Integer> slotIds
    ) {
    }

    /**
     * Mutable accumulator filled by captureSnapshot while slots are grouped, then frozen by build.
     */
    private static final class IdentityStatsBuilder {
        private final String identityKey;
        private String displayName = "";
        private double totalCount = 0.0D;
        private int slotCount = 0;
        private boolean singleCap = false;
        private final List<Integer> slotIds = new ArrayList<>();

        private IdentityStatsBuilder(String identityKey) {
            this.identityKey = identityKey;
        }

        private IdentityStats build() {
            // Copies the slot id list so the built stats do not share it with the builder.
            return new IdentityStats(identityKey, displayName == null ? "" : displayName, totalCount, slotCount, singleCap, new ArrayList<>(slotIds));
        }
    }

    /**
     * Hash and tick of the last message logged under one event key.
     */
    private record EventState(int hash, long tick) {
    }

    /**
     * The procedure, tick, slot counts and deltas of a player's latest end-phase diff, matched
     * against the wrapper's diff.
     */
    private record LedgerDiffSignature(
            String procedure,
            long tick,
            int beforeSlots,
            int afterSlots,
            Map<String, Double> deltas
    ) {
    }
}
