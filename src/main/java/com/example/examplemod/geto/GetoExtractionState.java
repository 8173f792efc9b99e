/*
 * Tracks two pieces of per-entity state in persistent NBT: a temporarily extracted cursed
 * technique, and an Uzumaki name override. It keeps the player's mod capability in step with that
 * state. activateExtraction snapshots SecondTechnique and PlayerCurseTechnique2 and writes the
 * extracted id into PlayerCurseTechnique2; clearExtraction writes the snapshot back.
 * onServerPlayerTick is meant to run every server tick: it ages the override, re-applies the
 * extracted id every 20 ticks, and watches the "skill" value to spot a cast on the extracted
 * technique, consuming the extraction when a long enough cast ends. All state sits under the NBT
 * keys below, so any code reading those keys shares it.
 */
package com.example.examplemod.geto;

import com.example.examplemod.debug.GetoProcedureDebugTracer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class GetoExtractionState {
    /**
     * NBT keys in the entity's persistent data. The PREV_ pair holds the capability values from
     * before extraction so clearExtraction can put them back.
     */
    public static final String ACTIVE_KEY = "geto_fix_extraction_active";
    public static final String TECHNIQUE_ID_KEY = "geto_fix_extraction_technique_id";
    public static final String SPIRIT_NAME_KEY = "geto_fix_extraction_spirit_name";
    public static final String CAST_STARTED_KEY = "geto_fix_extraction_cast_started";
    public static final String CAST_STARTED_ON_EXTRACTED_KEY = "geto_fix_extraction_cast_on_extracted";
    public static final String CAST_TICKS_KEY = "geto_fix_extraction_cast_ticks";
    public static final String PREV_SECOND_TECH_KEY = "geto_fix_prev_second_tech";
    public static final String PREV_TECH2_KEY = "geto_fix_prev_tech2";
    public static final String UZUMAKI_OVERRIDE_MODE_KEY = "geto_fix_uzumaki_override_mode";
    public static final String UZUMAKI_OVERRIDE_NAME_KEY = "geto_fix_uzumaki_override_name";
    public static final String UZUMAKI_OVERRIDE_STARTED_KEY = "geto_fix_uzumaki_override_started";
    public static final String UZUMAKI_OVERRIDE_PENDING_TICKS_KEY = "geto_fix_uzumaki_override_pending";
    public static final String ITEM_TECHNIQUE_ID_KEY = "geto_fix_item_technique_id";
    public static final String ITEM_SPIRIT_NAME_KEY = "geto_fix_item_spirit_name";
    /**
     * A cast on the extracted technique must last at least this many ticks with a non-zero skill
     * to consume the extraction. With 3 counted ticks the finish is ignored; with 4 it is
     * consumed.
     */
    private static final int MIN_CAST_TICKS_TO_CONSUME = 4;
    /**
     * Period, in ticks of the player's f_19797_ counter, at which onServerPlayerTick re-checks
     * that PlayerCurseTechnique2 still holds the extracted id.
     */
    private static final int EDGE_REAPPLY_INTERVAL_TICKS = 20;

    private GetoExtractionState() {
    }

    public static boolean isExtractionActive(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(ACTIVE_KEY);
    }

    public static String extractionSpiritName(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getPersistentData().m_128461_(SPIRIT_NAME_KEY);
    }

    public static double extractionTechniqueId(Entity entity) {
        if (entity == null) {
            return 0.0;
        }
        return entity.getPersistentData().m_128459_(TECHNIQUE_ID_KEY);
    }

    /**
     * Ids of zero or below are rejected, so no state is written for them.
     */
    public static void activateExtraction(Player player, double techniqueId, String spiritName) {
        if (player == null || techniqueId <= 0.0) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        boolean alreadyActive = data.m_128471_(ACTIVE_KEY);
        // The snapshot is taken only on the first activation. Re-activating while already active
        // would otherwise record the extracted id as the "previous" technique, and clearExtraction
        // would then restore the wrong value.
        if (!alreadyActive) {
            // The one-element array lets the lambda report back, since captured locals must be
            // effectively final.
            final boolean[] capturedPrevious = new boolean[] {false};
            player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(vars -> {
                    data.m_128379_(PREV_SECOND_TECH_KEY, vars.SecondTechnique);
                    data.m_128347_(PREV_TECH2_KEY, vars.PlayerCurseTechnique2);
                    capturedPrevious[0] = true;
                });
            // With no capability present, the snapshot falls back to false and 0.0, and those are
            // the values clearExtraction will restore.
            if (!capturedPrevious[0]) {
                data.m_128379_(PREV_SECOND_TECH_KEY, false);
                data.m_128347_(PREV_TECH2_KEY, 0.0);
            }
        }
        data.m_128379_(ACTIVE_KEY, true);
        data.m_128347_(TECHNIQUE_ID_KEY, techniqueId);
        data.m_128359_(SPIRIT_NAME_KEY, spiritName == null ? "" : spiritName);
        // Cast tracking restarts from zero on every activation, so a cast counted against an
        // earlier extraction cannot consume this one.
        data.m_128379_(CAST_STARTED_KEY, false);
        data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, false);
        data.m_128405_(CAST_TICKS_KEY, 0);
        // Only PlayerCurseTechnique2 is overwritten here; SecondTechnique is left as the player
        // had it.
        boolean applied = applyExtractionSecondTechnique(player, techniqueId, true);
        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "ACTIVATE",
            resolveLevel(player),
            player,
            "techniqueId=" + techniqueId + ", spirit=" + spiritName + ", applied=" + applied
        );
    }

    public static void clearExtraction(Player player) {
        if (player == null || !isExtractionActive(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // The snapshot is read before the keys are zeroed below. Reversing the order would restore
        // false and 0.0 instead of the saved values.
        boolean previousSecond = data.m_128471_(PREV_SECOND_TECH_KEY);
        double previousTech2 = data.m_128459_(PREV_TECH2_KEY);
        boolean restored = restoreSecondTechnique(player, previousSecond, previousTech2, true);
        data.m_128379_(ACTIVE_KEY, false);
        data.m_128347_(TECHNIQUE_ID_KEY, 0.0);
        data.m_128359_(SPIRIT_NAME_KEY, "");
        data.m_128379_(CAST_STARTED_KEY, false);
        data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, false);
        data.m_128405_(CAST_TICKS_KEY, 0);
        data.m_128379_(PREV_SECOND_TECH_KEY, false);
        data.m_128347_(PREV_TECH2_KEY, 0.0);
        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "CLEAR",
            resolveLevel(player),
            player,
            "restored=" + restored + ", prevSecond=" + previousSecond + ", prevTech2=" + previousTech2
        );
    }

    public static void markRiffRaffUzumaki(Entity entity) {
    }

    /**
     * Same mode and spirit as the current override is a no-op in markUzumakiOverride, so calling
     * this every tick does not restart the grace window.
     */
    public static void markSingleSpiritUzumaki(Entity entity, String spiritName) {
        markUzumakiOverride(entity, "special", spiritName);
    }

    /**
     * Returns a display name only while the "special" override is set and a cast is visibly in
     * progress: a single special cast is active, skill matches isUzumakiSkill, or one of the input
     * flags is set. Every other mode, and the idle case, gives null.
     */
    public static String currentUzumakiOverrideName(Entity entity) {
        if (entity == null) {
            return null;
        }
        CompoundTag data = entity.getPersistentData();
        String mode = data.m_128461_(UZUMAKI_OVERRIDE_MODE_KEY);
        if (mode.isBlank()) {
            return null;
        }
        if ("riffraff".equals(mode)) {
            return null;
        }
        if ("special".equals(mode)) {
            double skill = data.m_128459_("skill");
            boolean castActive = GetoUzumakiHooks.isSingleSpecialCastActive(entity);
            boolean uzumakiInputActive = data.m_128471_("PRESS_Z")
                || data.m_128471_("uzumaki")
                || data.m_128471_("use_uzumaki");
            if (!castActive && !isUzumakiSkill(skill) && !uzumakiInputActive) {
                return null;
            }
            String spiritName = data.m_128461_(UZUMAKI_OVERRIDE_NAME_KEY);
            // A blank stored name falls back to "Special", giving "Maximum: Uzumaki(Special)".
            if (spiritName.isBlank()) {
                spiritName = "Special";
            }
            return "Maximum: Uzumaki(" + spiritName + ")";
        }
        return null;
    }

    public static String currentUzumakiOverrideMode(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getPersistentData().m_128461_(UZUMAKI_OVERRIDE_MODE_KEY);
    }

    public static boolean isSpecialUzumakiOverride(Entity entity) {
        return "special".equals(currentUzumakiOverrideMode(entity));
    }

    public static boolean isRiffRaffUzumakiOverride(Entity entity) {
        return "riffraff".equals(currentUzumakiOverrideMode(entity));
    }

    /**
     * Aborts any running single special cast before dropping the override. With resetSkill it also
     * zeroes skill and the PRESS_Z and uzumaki flags, so the next tick does not see a cast still
     * under way.
     */
    public static void cancelUzumakiOverride(Entity entity, boolean resetSkill) {
        if (entity == null) {
            return;
        }
        GetoUzumakiHooks.abortSingleSpecialCast(entity, true);
        if (resetSkill) {
            entity.getPersistentData().m_128347_("skill", 0.0);
            entity.getPersistentData().m_128379_("PRESS_Z", false);
            entity.getPersistentData().m_128379_("uzumaki", false);
        }
        clearUzumakiOverride(entity);
    }

    public static void onServerPlayerTick(Player player) {
        // A Level that cannot be resolved reads as not client side, so the tick still runs in that
        // case.
        if (player == null || isClientSideSafe(resolveLevel(player))) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        String overrideMode = data.m_128461_(UZUMAKI_OVERRIDE_MODE_KEY);
        if (!overrideMode.isBlank()) {
            if ("special".equals(overrideMode)) {
                boolean singleSpecialActive = GetoUzumakiHooks.isSingleSpecialCastActive(player);
                double skill = data.m_128459_("skill");
                // A "special" override with skill still at UZUMAKI_SKILL (within 0.01) but no
                // single special cast running is treated as stuck, and is cancelled with skill
                // reset.
                if (!singleSpecialActive && Math.abs(skill - GetoUzumakiHooks.UZUMAKI_SKILL) < 0.01) {
                    GetoProcedureDebugTracer.trace(
                        "GetoExtractionState",
                        "UZUMAKI_OVERRIDE_CLEAR_STUCK",
                        resolveLevel(player),
                        player,
                        "singleSpecialActive=false"
                    );
                    cancelUzumakiOverride(player, true);
                    overrideMode = "";
                }
            } else if ("riffraff".equals(overrideMode)) {
                clearUzumakiOverride(player);
                overrideMode = "";
            }
            // Grace window: markUzumakiOverride sets pending to 4 and started to false. Each tick
            // with skill 0 and no start counts down 4→3→2→1, and the tick that finds 1 clears, so
            // the override survives three idle ticks. Once skill turns non-zero, started is set,
            // and the first tick skill is back at 0 clears it.
            double skill = data.m_128459_("skill");
            if (skill != 0.0) {
                data.m_128379_(UZUMAKI_OVERRIDE_STARTED_KEY, true);
                data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, 0);
            } else if (data.m_128471_(UZUMAKI_OVERRIDE_STARTED_KEY)) {
                clearUzumakiOverride(player);
            } else {
                int pending = data.m_128451_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY);
                if (pending <= 1) {
                    clearUzumakiOverride(player);
                } else {
                    data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, pending - 1);
                }
            }
        }
        if (!isExtractionActive(player)) {
            return;
        }

        // Arrays carry the capability reads out of the ifPresent lambda; both stay false when the
        // capability is absent.
        final boolean[] usingExtractedNow = new boolean[] {false};
        final boolean[] usingSecondTechniqueNow = new boolean[] {false};
        final double extractionTechnique = extractionTechniqueId(player);
        if (player.f_19797_ % EDGE_REAPPLY_INTERVAL_TICKS == 0) {
            if (ensureExtractionSecondTechnique(player, extractionTechnique, true)) {
                GetoProcedureDebugTracer.trace(
                    "GetoExtractionState",
                    "EDGE_REAPPLY_SECOND_TECH",
                    resolveLevel(player),
                    player,
                    "techniqueId=" + extractionTechnique
                );
            }
        }
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(vars -> {
                usingSecondTechniqueNow[0] = vars.SecondTechnique;
                // A cast counts as using the extracted technique only while SecondTechnique is on
                // and PlayerCurseTechnique2 equals the extracted id within 0.01.
                usingExtractedNow[0] = vars.SecondTechnique && Math.abs(vars.PlayerCurseTechnique2 - extractionTechnique) < 0.01;
            });

        double skill = data.m_128459_("skill");
        if (skill != 0.0) {
            if (!data.m_128471_(CAST_STARTED_KEY) && usingExtractedNow[0]) {
                GetoProcedureDebugTracer.trace(
                    "GetoExtractionState",
                    "CAST_START",
                    resolveLevel(player),
                    player,
                    "skill=" + skill
                );
            }
            // Ticks are counted only once a cast has started on the extracted technique. After
            // that, counting continues even if the player switches away mid-cast.
            if (usingExtractedNow[0]) {
                data.m_128379_(CAST_STARTED_KEY, true);
                data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, true);
                data.m_128405_(CAST_TICKS_KEY, data.m_128451_(CAST_TICKS_KEY) + 1);
            } else if (data.m_128471_(CAST_STARTED_KEY)) {
                data.m_128405_(CAST_TICKS_KEY, data.m_128451_(CAST_TICKS_KEY) + 1);
            }
            // While skill is non-zero the cast is still running, so the finish check below waits
            // for skill to return to 0.
            return;
        }

        // With skill 0 and no cast started there is nothing to finish.
        if (!data.m_128471_(CAST_STARTED_KEY)) {
            return;
        }

        int castTicks = data.m_128451_(CAST_TICKS_KEY);
        boolean castOnExtracted = data.m_128471_(CAST_STARTED_ON_EXTRACTED_KEY);
        if (castOnExtracted && castTicks >= MIN_CAST_TICKS_TO_CONSUME) {
            consumeExtractionNow(player, "CAST_FINISH");
        } else if (castOnExtracted) {
            GetoProcedureDebugTracer.trace(
                "GetoExtractionState",
                "CAST_FINISH_IGNORED_SHORT",
                resolveLevel(player),
                player,
                "castTicks=" + castTicks
            );
        }
        // Cast tracking is reset after every finish, consumed or not, so the next cast counts from
        // zero.
        data.m_128379_(CAST_STARTED_KEY, false);
        data.m_128379_(CAST_STARTED_ON_EXTRACTED_KEY, false);
        data.m_128405_(CAST_TICKS_KEY, 0);
    }

    /**
     * clearExtraction restores the pre-extraction technique before the player is shown the AQUA
     * bold notice.
     */
    private static void consumeExtractionNow(Player player, String reason) {
        if (player == null || !isExtractionActive(player)) {
            return;
        }
        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "CONSUME",
            resolveLevel(player),
            player,
            reason
        );
        clearExtraction(player);
        player.m_5661_(Component.m_237113_("Extracted technique consumed.")
            .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
    }

    /**
     * A null spiritName is stored as an empty string, so the equality check and later reads never
     * meet null.
     */
    private static void markUzumakiOverride(Entity entity, String mode, String spiritName) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        String targetSpirit = spiritName == null ? "" : spiritName;
        if (mode.equals(data.m_128461_(UZUMAKI_OVERRIDE_MODE_KEY))
            && targetSpirit.equals(data.m_128461_(UZUMAKI_OVERRIDE_NAME_KEY))) {
            return;
        }
        data.m_128359_(UZUMAKI_OVERRIDE_MODE_KEY, mode);
        data.m_128359_(UZUMAKI_OVERRIDE_NAME_KEY, targetSpirit);
        data.m_128379_(UZUMAKI_OVERRIDE_STARTED_KEY, false);
        // Starts the four-tick grace countdown that onServerPlayerTick uses when no skill value
        // appears.
        data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, 4);
        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "UZUMAKI_OVERRIDE_SET",
            resolveLevel(entity),
            entity,
            "mode=" + mode + ", spirit=" + targetSpirit
        );
    }

    private static void clearUzumakiOverride(Entity entity) {
        if (entity == null) {
            return;
        }
        // Previous values are read before blanking, only so the trace can report them.
        String previousMode = currentUzumakiOverrideMode(entity);
        String previousName = entity.getPersistentData().m_128461_(UZUMAKI_OVERRIDE_NAME_KEY);
        CompoundTag data = entity.getPersistentData();
        data.m_128359_(UZUMAKI_OVERRIDE_MODE_KEY, "");
        data.m_128359_(UZUMAKI_OVERRIDE_NAME_KEY, "");
        data.m_128379_(UZUMAKI_OVERRIDE_STARTED_KEY, false);
        data.m_128405_(UZUMAKI_OVERRIDE_PENDING_TICKS_KEY, 0);
        GetoProcedureDebugTracer.trace(
            "GetoExtractionState",
            "UZUMAKI_OVERRIDE_CLEAR",
            resolveLevel(entity),
            entity,
            "prevMode=" + previousMode + ", prevName=" + previousName
        );
    }

    /**
     * Returns true only when the capability was present and PlayerCurseTechnique2 actually
     * changed. noChangeTechnique, the sync and the selection refresh all happen only on a change,
     * so an id already in place within 0.01 causes no sync.
     */
    private static boolean applyExtractionSecondTechnique(Player player, double techniqueId, boolean refreshSelection) {
        if (player == null || techniqueId <= 0.0) {
            return false;
        }
        final boolean[] changed = new boolean[] {false};
        final boolean[] handled = new boolean[] {false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(vars -> {
                handled[0] = true;
                if (Math.abs(vars.PlayerCurseTechnique2 - techniqueId) > 0.01) {
                    vars.PlayerCurseTechnique2 = techniqueId;
                    changed[0] = true;
                }
                if (changed[0]) {
                    vars.noChangeTechnique = true;
                    vars.syncPlayerVariables(player);
                }
            });
        // The selection refresh runs after the lambda, once the capability edit and sync are done.
        if (handled[0] && changed[0] && refreshSelection) {
            refreshTechniqueSelection(player);
        }
        return handled[0] && changed[0];
    }

    /**
     * Writes back both SecondTechnique and PlayerCurseTechnique2, and syncs once if either
     * differed. Returns false when the capability is absent or nothing changed.
     */
    private static boolean restoreSecondTechnique(Player player, boolean secondTechnique, double technique2, boolean refreshSelection) {
        if (player == null) {
            return false;
        }
        final boolean[] changed = new boolean[] {false};
        final boolean[] handled = new boolean[] {false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(vars -> {
                handled[0] = true;
                if (vars.SecondTechnique != secondTechnique) {
                    vars.SecondTechnique = secondTechnique;
                    changed[0] = true;
                }
                if (Math.abs(vars.PlayerCurseTechnique2 - technique2) > 0.01) {
                    vars.PlayerCurseTechnique2 = technique2;
                    changed[0] = true;
                }
                if (changed[0]) {
                    vars.noChangeTechnique = true;
                    vars.syncPlayerVariables(player);
                }
            });
        if (handled[0] && changed[0] && refreshSelection) {
            refreshTechniqueSelection(player);
        }
        return handled[0] && changed[0];
    }

    /**
     * Reads first and delegates to applyExtractionSecondTechnique only on a mismatch larger than
     * 0.01. A missing capability or a matching id returns false without touching anything.
     */
    private static boolean ensureExtractionSecondTechnique(Player player, double techniqueId, boolean refreshSelection) {
        if (player == null || techniqueId <= 0.0) {
            return false;
        }
        final boolean[] mismatch = new boolean[] {false};
        final boolean[] handled = new boolean[] {false};
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(vars -> {
                handled[0] = true;
                mismatch[0] = Math.abs(vars.PlayerCurseTechnique2 - techniqueId) > 0.01;
            });
        if (!handled[0] || !mismatch[0]) {
            return false;
        }
        return applyExtractionSecondTechnique(player, techniqueId, refreshSelection);
    }

    /**
     * Runs the mod's change-technique key procedure at the player's position so the selection
     * reflects the new values. It is skipped on the client.
     */
    private static void refreshTechniqueSelection(Player player) {
        if (player == null) {
            return;
        }
        Level level = resolveLevel(player);
        if (isClientSideSafe(level)) {
            return;
        }
        KeyChangeTechniqueOnKeyPressedProcedure.execute(
            level,
            player.m_20185_(),
            player.m_20186_(),
            player.m_20189_(),
            player
        );
    }

    /**
     * Accepts UZUMAKI_SKILL or UZUMAKI_SKILL + 1, each within 0.01, so small floating drift in the
     * stored skill still matches.
     */
    static boolean isUzumakiSkill(double skill) {
        return Math.abs(skill - GetoUzumakiHooks.UZUMAKI_SKILL) < 0.01
            || Math.abs(skill - (GetoUzumakiHooks.UZUMAKI_SKILL + 1.0)) < 0.01;
    }

    // Looks the level up reflectively so both mapped and obfuscated member names work.
    private static Level resolveLevel(Entity entity) {
        if (entity == null) {
            return null;
        }
        // Each lookup failure is swallowed and the next name is tried, so a missing member never
        // throws out of here.
        for (String methodName : new String[] {"level", "m_9236_"}) {
            try {
                Method method = entity.getClass().getMethod(methodName);
                Object value = method.invoke(entity);
                if (value instanceof Level level) {
                    return level;
                }
            } catch (Throwable ignored) {
            }
        }
        // getDeclaredField sees only one class, so each name is tried on every class up the
        // hierarchy until one yields a Level. If nothing does, the result is null.
        for (String fieldName : new String[] {"level", "f_19853_"}) {
            for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value instanceof Level level) {
                        return level;
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Tries the public field first, then the two method names. A null level, or all lookups
     * failing, reads as false, which callers treat as server side.
     */
    private static boolean isClientSideSafe(Level level) {
        if (level == null) {
            return false;
        }
        try {
            Field field = Level.class.getField("isClientSide");
            Object value = field.get(level);
            if (value instanceof Boolean b) {
                return b;
            }
        } catch (Throwable ignored) {
        }
        for (String methodName : new String[] {"isClientSide", "m_5776_"}) {
            try {
                Method method = Level.class.getMethod(methodName);
                Object value = method.invoke(level);
                if (value instanceof Boolean b) {
                    return b;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }
}
