package com.example.examplemod.geto;

import com.example.examplemod.compat.RuntimeCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

/**
 * Records a tracked spirit's health as a ratio of max health, plus a tick stamp, when it enters
 * the storage dimension. When it next joins any other level, the ratio is healed according to the
 * time elapsed since the stamp.
 */
public final class GetoStoredSpiritPersistenceHooks {
    private static final String STORAGE_DIMENSION_ID = "jujutsucraft:cursed_spirit_manipulation_dimension";
    private static final String STORED_HEALTH_RATIO_KEY = "geto_fix_stored_health_ratio";
    private static final String STORED_AT_TICK_KEY = "geto_fix_stored_at_tick";
    /**
     * Ticks for a full heal from an empty snapshot (20 × 60 × 2 = 2400, two minutes at 20 ticks
     * per second). A ratio of 0.25 stored 1200 ticks ago heals to 0.25 + 0.5 = 0.75.
     */
    private static final long FULL_HEAL_TICKS = 20L * 60L * 2L;

    private GetoStoredSpiritPersistenceHooks() {
    }

    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        if (event == null) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living) || !isTrackedStoredSpirit(living)) {
            return;
        }
        // The destination is compared as its full "namespace:path" text, so only the exact storage
        // id matches.
        String targetDimension = event.getDimension().m_135782_().toString();
        if (!isStorageDimension(targetDimension)) {
            return;
        }
        // The stamp is wall-clock based, so the time spent in storage counts even across a server
        // restart.
        stampStoredSnapshot(living, resolveStampTicks(RuntimeCompat.getLevel(living)));
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client copies are skipped so only the server changes health and writes the snapshot.
        if (event == null || isClientSideSafe(event.getLevel())) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living) || !isTrackedStoredSpirit(living)) {
            return;
        }
        long now = resolveNowTicks();
        String currentDimension = event.getLevel().m_46472_().m_135782_().toString();
        // A spirit that loads inside storage is stamped again, so healing is measured from its
        // latest appearance there.
        if (isStorageDimension(currentDimension)) {
            stampStoredSnapshot(living, now);
            return;
        }
        applyLazyStorageHealing(living, now);
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (event == null || isClientSideSafe(RuntimeCompat.getLevel(event.getEntity()))) {
            return;
        }
        LivingEntity living = event.getEntity();
        if (!isTrackedStoredSpirit(living)) {
            return;
        }
        CompoundTag data = living.getPersistentData();
        // A dead spirit is recorded with an empty health snapshot.
        tagPutFloat(data, STORED_HEALTH_RATIO_KEY, 0.0F);
        // Stamping the death time means healing is counted from death, starting at zero health.
        tagPutLong(data, STORED_AT_TICK_KEY, resolveStampTicks(RuntimeCompat.getLevel(living)));
    }

    private static void stampStoredSnapshot(LivingEntity living, long now) {
        if (living == null) {
            return;
        }
        // Max health is floored at 1 so the division cannot be by zero or a negative value. For
        // example, health 10 of max 20 stores 0.5.
        float maxHealth = Math.max(living.m_21233_(), 1.0F);
        float ratio = clamp01(living.m_21223_() / maxHealth);
        CompoundTag data = living.getPersistentData();
        tagPutFloat(data, STORED_HEALTH_RATIO_KEY, ratio);
        tagPutLong(data, STORED_AT_TICK_KEY, now);
    }

    private static void applyLazyStorageHealing(LivingEntity living, long now) {
        CompoundTag data = living.getPersistentData();
        // Both keys are required; a spirit that never entered storage, or whose snapshot was
        // already used, is left untouched.
        if (!tagContains(data, STORED_HEALTH_RATIO_KEY) || !tagContains(data, STORED_AT_TICK_KEY)) {
            return;
        }
        float baseRatio = clamp01(tagGetFloat(data, STORED_HEALTH_RATIO_KEY));
        long storedAt = tagGetLong(data, STORED_AT_TICK_KEY);
        // Elapsed time is clamped at zero in case the wall clock moved backwards since the stamp.
        long elapsed = Math.max(0L, now - storedAt);
        float healedRatio = clamp01(baseRatio + (float) elapsed / FULL_HEAL_TICKS);
        float maxHealth = Math.max(living.m_21233_(), 1.0F);
        // Health is floored at 0.5, so even a zero snapshot with no elapsed time sets a living
        // value rather than 0.
        float targetHealth = Math.max(0.5F, healedRatio * maxHealth);
        living.m_21153_(targetHealth);
        // The snapshot is used up, so a later rejoin outside storage (a chunk reload or a restart)
        // keeps the health the spirit has then instead of crediting the same interval again.
        tagRemove(data, STORED_HEALTH_RATIO_KEY);
        tagRemove(data, STORED_AT_TICK_KEY);
    }

    private static boolean isTrackedStoredSpirit(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        // Only entities with CursedSpirit set and a non-blank OWNER_UUID are handled; missing keys
        // read as false and "", so they are skipped.
        if (!tagGetBoolean(data, "CursedSpirit")) {
            return false;
        }
        String ownerUuid = tagGetString(data, "OWNER_UUID");
        return ownerUuid != null && !ownerUuid.isBlank();
    }

    private static long resolveStampTicks(Level level) {
        return resolveNowTicks();
    }

    private static float clamp01(float value) {
        if (value < 0.0F) {
            return 0.0F;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }

    private static boolean isStorageDimension(String id) {
        return STORAGE_DIMENSION_ID.equals(id);
    }

    /**
     * Tries the public isClientSide field, then the isClientSide and m_5776_ methods, taking the
     * first Boolean answer. If every lookup fails or the level is null it returns false, so the
     * handlers carry on as if server-side.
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
        String[] candidateMethods = new String[] {"isClientSide", "m_5776_"};
        for (String methodName : candidateMethods) {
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

    private static long resolveNowTicks() {
        // Milliseconds divided by 50 gives 20 units per second, matching the tick rate; the value
        // keeps advancing while the server is stopped.
        return System.currentTimeMillis() / 50L;
    }

    private static boolean tagContains(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return false;
        }
        return invokeBoolean(tag, key, new String[] {"contains", "m_128441_"}, false);
    }

    private static boolean tagGetBoolean(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return false;
        }
        return invokeBoolean(tag, key, new String[] {"getBoolean", "m_128471_"}, false);
    }

    private static String tagGetString(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return "";
        }
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"getString", "m_128461_"});
        return value instanceof String s ? s : "";
    }

    private static float tagGetFloat(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return 0.0F;
        }
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"getFloat", "m_128457_"});
        // The reflective call returns a boxed Float, so a failed lookup (null) falls through to 0.
        return value instanceof Float f ? f : 0.0F;
    }

    private static long tagGetLong(CompoundTag tag, String key) {
        if (tag == null || key == null) {
            return 0L;
        }
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"getLong", "m_128454_"});
        return value instanceof Long l ? l : 0L;
    }

    private static void tagPutFloat(CompoundTag tag, String key, float value) {
        if (tag == null || key == null) {
            return;
        }
        invoke(tag, new Class<?>[] {String.class, float.class}, new Object[] {key, value}, new String[] {"putFloat", "m_128350_"});
    }

    private static void tagPutLong(CompoundTag tag, String key, long value) {
        if (tag == null || key == null) {
            return;
        }
        invoke(tag, new Class<?>[] {String.class, long.class}, new Object[] {key, value}, new String[] {"putLong", "m_128356_"});
    }

    private static void tagRemove(CompoundTag tag, String key) {
        // Unlike the other tag helpers there is no null check here, so callers must pass a
        // non-null tag: invoke calls tag.getClass() outside its try block.
        invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, new String[] {"remove", "m_128473_"});
    }

    private static boolean invokeBoolean(CompoundTag tag, String key, String[] names, boolean fallback) {
        Object value = invoke(tag, new Class<?>[] {String.class}, new Object[] {key}, names);
        return value instanceof Boolean b ? b : fallback;
    }

    /**
     * Each name is looked up as a public method with exactly these parameter types and tried in
     * order. The first call that completes returns its result. Any exception, including one thrown
     * by the target method, moves on to the next name. Null means no name worked, which the
     * callers treat as their default value.
     */
    private static Object invoke(CompoundTag tag, Class<?>[] paramTypes, Object[] args, String[] names) {
        Class<?> cls = tag.getClass();
        for (String name : names) {
            try {
                Method method = cls.getMethod(name, paramTypes);
                return method.invoke(tag, args);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
