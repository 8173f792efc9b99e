/*
 * Traces procedure phases to the log when debugging is enabled, either by the volatile global
 * switch or by a boolean in the entity's persistent data. trace forwards every enabled call to two
 * observers, then builds a state snapshot payload. It throttles the payload per procedure, phase,
 * side and entity in shouldEmit, and on a logged trace it also shows a separately throttled
 * actionbar line to players. Tag reads and writes go through reflection that tries two method
 * names. Both throttle maps are static, shared across threads, and never pruned.
 */
package com.example.examplemod.debug;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoSpecialTechniqueRegistry;
import com.example.examplemod.geto.GetoStorageAccess;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;

public final class GetoProcedureDebugTracer {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String DEBUG_ENABLED_KEY = "geto_fix_debug_enabled";
    private static volatile boolean GLOBAL_DEBUG_ENABLED = false;
    private static final int DEFAULT_MIN_INTERVAL_TICKS = 3;
    private static final int NAME_MIN_INTERVAL_TICKS = 20;
    private static final int ACTIONBAR_MIN_INTERVAL_TICKS = 10;

    private static final Map<String, TraceState> LAST_TRACE = new ConcurrentHashMap<>();
    private static final Map<String, Long> LAST_ACTIONBAR_TICK = new ConcurrentHashMap<>();

    private GetoProcedureDebugTracer() {
    }

    public static void trace(String procedure, String phase, LevelAccessor level, Entity entity, String extra) {
        if (!isDebugEnabled(entity)) {
            return;
        }
        // The observers see every enabled call, including ones the throttle below drops.
        GetoStorageStateDebugger.observeProcedure(procedure, phase, level, entity, extra);
        GetoUzumakiFlowListener.observeTrace(procedure, phase, level, entity, extra);
        String side = resolveSide(level, entity);
        long tick = resolveTick(entity);
        String payload = buildPayload(side, tick, entity, extra);
        String key = traceKey(procedure, phase, entity, side);
        // Name-procedure traces wait 20 ticks for an unchanged payload, and all others wait 3.
        int minInterval = "OTechniqueNameProcedure".equals(procedure) ? NAME_MIN_INTERVAL_TICKS : DEFAULT_MIN_INTERVAL_TICKS;
        if (!shouldEmit(key, payload, tick, minInterval)) {
            return;
        }
        LOGGER.info("[GetoDebug] " + procedure + " " + phase + " | " + payload);
        // The actionbar is considered only for traces that passed the log throttle.
        maybeActionbar(procedure, phase, entity, tick);
    }

    /**
     * Debug capture is opt-in.
     */
    public static boolean isDebugEnabledFor(Entity entity) {
        // This call can write a false flag into the entity's data when none exists yet.
        return isDebugEnabled(entity);
    }

    public static boolean isGlobalDebugEnabled() {
        return GLOBAL_DEBUG_ENABLED;
    }

    /**
     * The field is volatile, so a change made on one thread is seen by every other thread's next
     * check.
     */
    public static void setGlobalDebugEnabled(boolean enabled) {
        GLOBAL_DEBUG_ENABLED = enabled;
    }

    public static void setDebugEnabled(Entity entity, boolean enabled) {
        if (entity == null) {
            return;
        }
        // The flag lives in persistent data, so it stays with the entity. A null entity is
        // ignored.
        tagPutBoolean(entity.getPersistentData(), DEBUG_ENABLED_KEY, enabled);
    }

    /**
     * With a null entity every field keeps its default, for example player="" skill=0.000
     * storage=0.
     */
    private static String buildPayload(String side, long tick, Entity entity, String extra) {
        String entityInfo = "entity=null";
        String playerName = "";
        String selectedName = "";
        double selectedTechnique = 0.0D;
        double skill = 0.0D;
        String uzumakiMode = "";
        String uzumakiName = "";
        boolean sneaking = false;
        int storageCount = 0;
        int specialCount = 0;
        if (entity != null) {
            UUID uuid = entity.m_20148_();
            entityInfo = "entity=" + entity.m_6095_().m_147048_() + "/" + uuid;
            sneaking = entity.m_6144_();
            CompoundTag data = entity.getPersistentData();
            skill = tagGetDouble(data, "skill");
            uzumakiMode = GetoExtractionState.currentUzumakiOverrideMode(entity);
            String currentOverride = GetoExtractionState.currentUzumakiOverrideName(entity);
            uzumakiName = currentOverride == null ? "" : currentOverride;
            List<GetoStorageAccess.StoredSpiritSlot> slots = GetoStorageAccess.readStoredSpirits(data);
            storageCount = slots.size();
            for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
                // specialStorage counts only the stored slots whose spirit name the registry
                // resolves to a special technique.
                if (GetoSpecialTechniqueRegistry.resolveSpecial(slot.spiritName()) != null) {
                    specialCount++;
                }
            }
            if (entity instanceof Player player) {
                playerName = player.m_36316_().getName();
                // One-element arrays let the lambda write results out. If the capability is
                // absent, the name stays "" and the technique stays 0.
                final String[] nameHolder = new String[] {""};
                final double[] techniqueHolder = new double[] {0.0D};
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(vars -> {
                            nameHolder[0] = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
                            techniqueHolder[0] = vars.PlayerSelectCurseTechnique;
                        });
                selectedName = nameHolder[0];
                selectedTechnique = techniqueHolder[0];
            }
        }

        // The text " tick=N " with a space on both sides must stay in this form, because
        // shouldEmit strips exactly that substring before hashing.
        String details = "side=" + side
                + " tick=" + tick
                + " " + entityInfo
                + " player=" + quote(playerName)
                + " sneak=" + sneaking
                + " skill=" + fmt(skill)
                + " selectedTech=" + fmt(selectedTechnique)
                + " selectedName=" + quote(selectedName)
                + " storage=" + storageCount
                + " specialStorage=" + specialCount
                + " uzumakiMode=" + quote(uzumakiMode)
                + " uzumakiName=" + quote(uzumakiName);
        // A null or blank extra is left out entirely instead of printing an empty quoted value.
        if (extra != null && !extra.isBlank()) {
            details += " extra=" + quote(extra);
        }
        return details;
    }

    private static void maybeActionbar(String procedure, String phase, Entity entity, long tick) {
        if (!(entity instanceof Player player)) {
            return;
        }
        String key = player.m_20148_() + "|" + procedure + "|" + phase + "|actionbar";
        Long last = LAST_ACTIONBAR_TICK.get(key);
        // This is a pure time throttle with no payload check. If the last tick was 100, tick 105
        // is suppressed, while tick 110 shows, and so does a lower tick such as 50.
        if (last != null && tick >= last && tick - last < ACTIONBAR_MIN_INTERVAL_TICKS) {
            return;
        }
        LAST_ACTIONBAR_TICK.put(key, tick);
        String message = "[GetoDbg] " + procedure + " " + phase
                + " sneak=" + player.m_6144_()
                + " skill=" + fmt(tagGetDouble(player.getPersistentData(), "skill"));
        player.m_5661_(Component.m_237113_(message), true);
    }

    private static boolean isDebugEnabled(Entity entity) {
        if (GLOBAL_DEBUG_ENABLED) {
            return true;
        }
        if (entity == null) {
            return false;
        }
        CompoundTag data = entity.getPersistentData();
        // Reading the flag stores a default false when it is absent, so this check changes the
        // entity's data.
        if (!tagContains(data, DEBUG_ENABLED_KEY)) {
            tagPutBoolean(data, DEBUG_ENABLED_KEY, false);
        }
        // A failed reflective read also yields false, so debugging stays off.
        return tagGetBoolean(data, DEBUG_ENABLED_KEY);
    }

    private static boolean shouldEmit(String key, String payload, long tick, int minIntervalTicks) {
        // The tick is left out of the hash, so the same state on the next tick hashes the same.
        int hash = payload.replace(" tick=" + tick + " ", " ").hashCode();
        TraceState previous = LAST_TRACE.get(key);
        // A trace is dropped only if its payload hash matches the last one and fewer than
        // minIntervalTicks have passed since it. Any change in the payload logs at once, and so
        // does a tick below the last one (a respawned entity with the same UUID counts from 0).
        if (previous != null
                && previous.hash == hash
                && tick >= previous.tick
                && tick - previous.tick < minIntervalTicks) {
            return false;
        }
        // The state is updated only on emit, so the window counts from the last logged trace. For
        // example, with an interval of 3, after a log at tick 10 the same payload is dropped at
        // ticks 11 and 12 and logged at 13.
        LAST_TRACE.put(key, new TraceState(hash, tick));
        return true;
    }

    private static String traceKey(String procedure, String phase, Entity entity, String side) {
        // All null-entity traces share the "null" key, and resolveTick gives them tick 0.
        String uuid = entity == null ? "null" : entity.m_20148_().toString();
        return procedure + "|" + phase + "|" + side + "|" + uuid;
    }

    private static long resolveTick(Entity entity) {
        // This is the entity's own tick counter, so ticks of different entities are not comparable
        // and only matter within one key.
        return entity == null ? 0L : entity.f_19797_;
    }

    private static String resolveSide(LevelAccessor level, Entity entity) {
        // The level decides the side when it is given, and the entity is checked only without one.
        if (level != null) {
            return RuntimeCompat.isClientSide(level) ? "CLIENT" : "SERVER";
        }
        if (entity != null) {
            return RuntimeCompat.isClientSide(entity) ? "CLIENT" : "SERVER";
        }
        return "UNKNOWN";
    }

    private static String quote(String text) {
        if (text == null) {
            return "\"\"";
        }
        return "\"" + text.replace("\"", "'") + "\"";
    }

    private static String fmt(double value) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is, so 1.5
        // prints as 1.500.
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static boolean tagContains(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return false;
        }
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"contains", "m_128441_"});
        // A null result after a failed lookup, or any non-Boolean result, is treated as false.
        return value instanceof Boolean b ? b : false;
    }

    private static boolean tagGetBoolean(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return false;
        }
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"getBoolean", "m_128471_"});
        return value instanceof Boolean b ? b : false;
    }

    private static void tagPutBoolean(CompoundTag tag, String key, boolean value) {
        if (tag == null || key == null) {
            return;
        }
        invoke(tag, new Class<?>[] {String.class, boolean.class}, new Object[] {key, value}, new String[] {"putBoolean", "m_128379_"});
    }

    private static double tagGetDouble(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return 0.0D;
        }
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"getDouble", "m_128459_"});
        // Failed or non-Double results fall back to 0.0, the same default used for a null tag.
        return value instanceof Double d ? d : 0.0D;
    }

    // Tries each method name in turn (dev name, then SRG name) and returns the first successful result.
    private static Object invoke(CompoundTag tag, Class<?>[] paramTypes, Object[] args, String[] names) {
        // getMethod finds only public methods, inherited ones included, on the tag's runtime
        // class.
        Class<?> cls = tag.getClass();
        for (String name : names) {
            // Throwable is caught, so any lookup or invoke failure moves on to the next name. When
            // every name fails the method returns null, and callers map that to their defaults.
            try {
                Method method = cls.getMethod(name, paramTypes);
                return method.invoke(tag, args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Records the payload hash and tick of the last trace logged for one key.
     */
    private static final class TraceState {
        private final int hash;
        private final long tick;

        private TraceState(int hash, long tick) {
            this.hash = hash;
            this.tick = tick;
        }
    }
}
