/*
 * Tracks, per player UUID, the progress of an Uzumaki cast and logs START, END and STOP lines with
 * a snapshot of persistent-data flags. observeTrace receives trace events from a fixed set of
 * procedures: a start signal opens a flow, later events mark progress, and a terminal phase closes
 * the flow. onServerPlayerTick can also open a flow from persistent-data cast signals alone, warns
 * once when progress stalls, and drops stale entries. Both paths share one concurrent map of
 * FlowState, which describe reads and reset clears.
 */
package com.example.examplemod.debug;

import com.example.examplemod.geto.GetoExtractionState;
import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;

/**
 * Standalone flow watchdog for Geto Uzumaki.
 */
public final class GetoUzumakiFlowListener {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Idle ticks before a single STOP warning. With lastProgressTick 100, the warning fires at
	 * tick 125.
	 */
	private static final int STOP_AFTER_TICKS = 25;
	/**
	 * Idle ticks after which an entry is removed. With lastProgressTick 100, tick 301 gives 201 >
	 * 200 and the entry is dropped.
	 */
	private static final int EXPIRE_AFTER_TICKS = 200;
	/**
	 * Procedure names are matched exactly and case-sensitively, while phases are uppercased before
	 * any comparison.
	 */
	private static final Set<String> RELEVANT_PROCEDURES = Set.of(
			"CursedTechniqueGetoProcedure",
			"GetoHappySetProcedure",
			"Test2Procedure",
			"SkillUzumakiProcedure",
			"SkillUzumakiMiniProcedure",
			"GetoUzumakiHooks");
	private static final Set<String> TERMINAL_PHASES = Set.of(
			"CAST_CONTEXT_END",
			"SINGLE_SPECIAL_ABORT",
			"CAST_FAIL");
	/**
	 * Entries are added by observeTrace or onServerPlayerTick and removed by expiry in the tick
	 * hook or by reset.
	 */
	private static final Map<UUID, FlowState> FLOW_BY_PLAYER = new ConcurrentHashMap<>();

	private GetoUzumakiFlowListener() {
	}

	public static void observeTrace(String procedure, String phase, LevelAccessor level, Entity entity, String extra) {
		// Events for non-players, for a null level, or when m_5776_() returns true are ignored.
		if (!(entity instanceof Player player) || level == null || level.m_5776_()) {
			return;
		}
		if (procedure == null || phase == null || !RELEVANT_PROCEDURES.contains(procedure)) {
			return;
		}

		String normalizedPhase = phase.toUpperCase(Locale.ROOT);
		long tick = player.f_19797_;
		UUID uuid = player.m_20148_();
		// An entry is created even for events that will not start a flow; such inactive entries
		// are later expired by the tick hook.
		FlowState state = FLOW_BY_PLAYER.computeIfAbsent(uuid, ignored -> new FlowState());
		state.lastSeenTick = tick;

		boolean startSignal = isStartSignal(procedure, normalizedPhase, player);
		// An inactive flow starts only on an explicit start phase or while a cast signal is
		// present in persistent data.
		if (!state.active && !startSignal && !isUzumakiCastSignal(player)) {
			return;
		}

		String step = procedure + "/" + normalizedPhase;
		String sanitizedExtra = sanitize(extra);

		// The starting event returns right after logging START and is never checked against
		// TERMINAL_PHASES, so a terminal phase arriving first leaves the flow active.
		if (!state.active) {
			state.active = true;
			state.stopLogged = false;
			state.startTick = tick;
			state.lastProgressTick = tick;
			state.lastStep = step;
			state.lastExtra = sanitizedExtra;
			LOGGER.info("[GetoFlow] START player={} tick={} step={} {}",
					player.m_36316_().getName(), tick, step, buildFlags(player));
			return;
		}

		state.lastProgressTick = tick;
		state.lastStep = step;
		state.lastExtra = sanitizedExtra;
		// Any progress re-arms the STOP warning, so a later stall is reported again.
		state.stopLogged = false;

		if (TERMINAL_PHASES.contains(normalizedPhase)) {
			LOGGER.info("[GetoFlow] END player={} tick={} duration={} endStep={} lastExtra={} {}",
					player.m_36316_().getName(), tick, tick - state.startTick, step, quote(sanitizedExtra), buildFlags(player));
			state.active = false;
			state.stopLogged = false;
		}
	}

	public static void onServerPlayerTick(Player player) {
		if (player == null) {
			return;
		}

		UUID uuid = player.m_20148_();
		long tick = player.f_19797_;
		FlowState state = FLOW_BY_PLAYER.get(uuid);
		if (state == null) {
			// Without an entry, a flow is created here only when persistent data shows a cast
			// signal. Otherwise the player is not tracked.
			if (!isUzumakiCastSignal(player)) {
				return;
			}
			FlowState created = new FlowState();
			created.active = true;
			created.startTick = tick;
			created.lastProgressTick = tick;
			created.lastSeenTick = tick;
			created.lastStep = "TICK_DETECTED_START";
			created.lastExtra = "";
			FLOW_BY_PLAYER.put(uuid, created);
			LOGGER.info("[GetoFlow] START player={} tick={} step=TICK_DETECTED_START {}",
					player.m_36316_().getName(), tick, buildFlags(player));
			return;
		}

		state.lastSeenTick = tick;
		if (!state.active) {
			// Inactive entries stay until more than 200 ticks after the last progress, so describe
			// can still report "inactive" meanwhile.
			if (tick - state.lastProgressTick > EXPIRE_AFTER_TICKS) {
				FLOW_BY_PLAYER.remove(uuid);
			}
			return;
		}

		long idleTicks = tick - state.lastProgressTick;
		// stopLogged limits the warning to one per stall. It keeps firing from idle 25 onward
		// until progress resets it.
		if (idleTicks >= STOP_AFTER_TICKS && !state.stopLogged) {
			state.stopLogged = true;
			LOGGER.warn("[GetoFlow] STOP player={} tick={} idleTicks={} lastStep={} lastExtra={} {}",
					player.m_36316_().getName(), tick, idleTicks, state.lastStep, quote(state.lastExtra), buildFlags(player));
		}

		// Once removed, a later cast signal starts a fresh flow with step TICK_DETECTED_START.
		if (idleTicks > EXPIRE_AFTER_TICKS) {
			state.active = false;
			FLOW_BY_PLAYER.remove(uuid);
		}
	}

	public static String describe(Entity entity) {
		if (!(entity instanceof Player player)) {
			return "flowState=not_player";
		}
		FlowState state = FLOW_BY_PLAYER.get(player.m_20148_());
		if (state == null) {
			return "flowState=idle";
		}
		return "flowState=" + (state.active ? "active" : "inactive")
				+ ", startTick=" + state.startTick
				+ ", lastProgressTick=" + state.lastProgressTick
				+ ", lastStep=" + quote(state.lastStep)
				+ ", lastExtra=" + quote(state.lastExtra)
				+ ", stopLogged=" + state.stopLogged;
	}

	public static void reset(Entity entity) {
		if (!(entity instanceof Player player)) {
			return;
		}
		FLOW_BY_PLAYER.remove(player.m_20148_());
	}

	/**
	 * A CursedTechniqueGetoProcedure HEAD counts as a start only when skill lies in 1811–1813 or
	 * 1815–1819 inclusive, or m_6144_() is true.
	 */
	private static boolean isStartSignal(String procedure, String phase, Player player) {
		if (("SkillUzumakiProcedure".equals(procedure) || "SkillUzumakiMiniProcedure".equals(procedure))
				&& "HEAD".equals(phase)) {
			return true;
		}
		if ("GetoUzumakiHooks".equals(procedure) && ("SINGLE_SPECIAL_BEGIN".equals(phase) || "CAST_CONTEXT_START".equals(phase))) {
			return true;
		}
		if ("CursedTechniqueGetoProcedure".equals(procedure) && "HEAD".equals(phase)) {
			double skill = player.getPersistentData().m_128459_("skill");
			return (skill >= 1811.0 && skill <= 1813.0) || (skill >= 1815.0 && skill <= 1819.0) || player.m_6144_();
		}
		return false;
	}

	/**
	 * Any single signal is enough. Skill must be within 0.01 of 1815 or 1816, so 1815.005 matches
	 * but 1817 does not.
	 */
	private static boolean isUzumakiCastSignal(Player player) {
		CompoundTag data = player.getPersistentData();
		double skill = data.m_128459_("skill");
		if (Math.abs(skill - 1815.0) < 0.01 || Math.abs(skill - 1816.0) < 0.01) {
			return true;
		}
		if (data.m_128471_("uzumaki") || data.m_128471_("PRESS_Z")) {
			return true;
		}
		if (data.m_128471_("geto_fix_uzumaki_cast_active")) {
			return true;
		}
		if (data.m_128471_("geto_fix_single_special_active")) {
			return true;
		}
		String mode = GetoExtractionState.currentUzumakiOverrideMode(player);
		return mode != null && !mode.isBlank();
	}

	private static String buildFlags(Player player) {
		CompoundTag data = player.getPersistentData();
		return "flags={sneak=" + player.m_6144_()
				+ ", skill=" + fmt(data.m_128459_("skill"))
				+ ", cnt1=" + fmt(data.m_128459_("cnt1"))
				+ ", cnt9=" + fmt(data.m_128459_("cnt9"))
				+ ", pressZ=" + data.m_128471_("PRESS_Z")
				+ ", uzumaki=" + data.m_128471_("uzumaki")
				+ ", castActive=" + data.m_128471_("geto_fix_uzumaki_cast_active")
				+ ", singleSpecial=" + data.m_128471_("geto_fix_single_special_active")
				+ ", mode=" + quote(GetoExtractionState.currentUzumakiOverrideMode(player))
				+ "}";
	}

	private static String sanitize(String value) {
		return value == null ? "" : value;
	}

	private static String fmt(double value) {
		return String.format(Locale.ROOT, "%.3f", value);
	}

	/**
	 * Null becomes an empty quoted string, and inner double quotes become single quotes, so a"b is
	 * logged as "a'b".
	 */
	private static String quote(String value) {
		if (value == null) {
			return "\"\"";
		}
		return "\"" + value.replace("\"", "'") + "\"";
	}

	/**
	 * startTick marks the first event of a flow, lastProgressTick the latest relevant event, and
	 * lastSeenTick any event or tick seen for the player.
	 */
	private static final class FlowState {
		private boolean active;
		private long startTick;
		private long lastProgressTick;
		private long lastSeenTick;
		private String lastStep = "";
		private String lastExtra = "";
		private boolean stopLogged;
	}
}
