package com.example.examplemod.storage;

import com.example.examplemod.geto.GetoStorageAccess;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;

/**
 * The write hooks CompoundTagMixin calls for every tag in the game, and the storage scan and nearest
 * selection that GetoFixBenchCommand measures against its legacy forms.
 */
public final class CursedSpiritStorageUtil {
    /**
     * Set while a slot is being capped: the cap's own writes come back through the hooks and must
     * not enforce again.
     */
    private static final ThreadLocal<Boolean> ENFORCING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private CursedSpiritStorageUtil() {
    }

    /**
     * Writing 0 clears a slot's value or count, so it needs no cap.
     */
    public static void onPutDouble(CompoundTag tag, String key, double value) {
        if (value != 0.0D) {
            enforceSlotOfKey(tag, key);
        }
    }

    /**
     * A blank name clears a slot's name, so it needs no cap.
     */
    public static void onPutString(CompoundTag tag, String key, String value) {
        if (value != null && !value.isBlank()) {
            enforceSlotOfKey(tag, key);
        }
    }

    public static void onPutTag(CompoundTag tag, String key, Tag value) {
        enforceSlotOfKey(tag, key);
    }

    /**
     * Same answers as the bench's legacy scan, with the slot keys GetoStorageAccess builds once.
     */
    public static int computeFirstMissingSlot(CompoundTag tag, int maxSlots) {
        if (tag == null || maxSlots <= 1) return Math.max(maxSlots, 1);
        for (int slot = 1; slot <= maxSlots; slot++) {
            if (tag.m_128459_(GetoStorageAccess.storageKey(slot)) == 0D) {
                return slot;
            }
        }
        return maxSlots;
    }

    /**
     * One pass without sorting. Only a strictly nearer entity replaces the best so far, so on a tie
     * the earlier one stays, as the legacy stable sort gives.
     */
    public static List<Entity> selectNearestEntity(List<Entity> candidates, double x, double y, double z, Predicate<Entity> filter) {
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity candidate : candidates) {
            if (!filter.test(candidate)) {
                continue;
            }
            double distance = candidate.m_20275_(x, y, z);
            if (nearest == null || distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }
        return nearest == null ? Collections.emptyList() : Collections.singletonList(nearest);
    }

    private static void enforceSlotOfKey(CompoundTag tag, String key) {
        // Any key but a slot's value, name or count gives -1 here.
        int slot = GetoStorageAccess.parseAnyStorageSlot(key);
        if (tag == null || slot < 1 || slot > GetoStorageAccess.MAX_SLOTS || ENFORCING.get()) {
            return;
        }
        ENFORCING.set(Boolean.TRUE);
        try {
            GetoStorageAccess.enforceSingleCapForSlot(tag, slot);
        } finally {
            ENFORCING.set(Boolean.FALSE);
        }
    }
}
