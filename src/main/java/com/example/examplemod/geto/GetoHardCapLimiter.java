/*
 * Trims an owner's single-cap spirits in two passes. First, the storage tag in the owner's
 * persistent data is handed to GetoStorageAccess.enforceSingleCapLimits. Then, unless that data
 * carries the single-special active flag or backup key, entities in a fixed column of the
 * jujutsucraft storage dimension are scanned. Each live cursed-spirit entity whose OWNER_UUID
 * matches the owner is mapped to a single-cap identity. Identities missing from the stored slots
 * get m_146870_, as does every repeat of an identity already seen in the scan. The result is true
 * if either pass changed anything.
 */
package com.example.examplemod.geto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class GetoHardCapLimiter {
    /**
     * When either key is present in the owner's persistent data, enforceHardCaps(Entity) stops
     * after the tag pass and skips the entity scan.
     */
    private static final String SINGLE_SPECIAL_ACTIVE_KEY = "geto_fix_single_special_active";
    private static final String SINGLE_SPECIAL_BACKUP_KEY = "geto_fix_single_special_backup";
    private static final ResourceKey<Level> STORAGE_DIMENSION_KEY = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("jujutsucraft", "cursed_spirit_manipulation_dimension")
    );
    /**
     * The scan box is 8 blocks wide in X and Z around the origin and runs from Y -64 to 512, so
     * entities outside this column are never examined.
     */
    private static final AABB STORAGE_SCAN_BOUNDS = new AABB(-4.0D, -64.0D, -4.0D, 4.0D, 512.0D, 4.0D);

    private GetoHardCapLimiter() {
    }

    /**
     * Tag-only pass; the change flag comes straight from GetoStorageAccess.
     */
    public static boolean enforceHardCaps(CompoundTag storageTag) {
        return GetoStorageAccess.enforceSingleCapLimits(storageTag);
    }

    public static boolean enforceHardCaps(Entity owner) {
        if (owner == null) {
            return false;
        }

        // The tag pass runs before the key check below, so it happens even when the entity scan is
        // skipped.
        boolean changed = enforceHardCaps(owner.getPersistentData());
        CompoundTag ownerData = owner.getPersistentData();
        if (ownerData.m_128471_(SINGLE_SPECIAL_ACTIVE_KEY) || ownerData.m_128425_(SINGLE_SPECIAL_BACKUP_KEY, 9)) {
            return changed;
        }
        // The scan is the left operand of the OR, so it still runs when the tag pass already
        // reported a change.
        return pruneStorageDimensionSingleCapDuplicates(owner) || changed;
    }

    private static boolean pruneStorageDimensionSingleCapDuplicates(Entity owner) {
        if (owner == null || owner.m_9236_().m_5776_()) {
            return false;
        }

        MinecraftServer server = owner.m_20194_();
        if (server == null) {
            return false;
        }

        ServerLevel storageLevel = server.m_129880_(STORAGE_DIMENSION_KEY);
        if (storageLevel == null) {
            return false;
        }

        String ownerUuid = owner.m_20149_();
        if (ownerUuid == null || ownerUuid.isBlank()) {
            return false;
        }

        // With no single-cap slots stored the set is empty and the method returns early, so no
        // entity is touched at all.
        Set<String> allowedSingleCapIdentities = collectAllowedSingleCapIdentities(owner.getPersistentData());
        if (allowedSingleCapIdentities.isEmpty()) {
            return false;
        }

        boolean changed = false;
        Set<String> seenSingleCapIdentities = new HashSet<>();
        // The predicate accepts every entity; liveness, the CursedSpirit flag and the owner are
        // checked in the loop instead.
        List<Entity> spirits = storageLevel.m_6443_(Entity.class, STORAGE_SCAN_BOUNDS, candidate -> true);
        for (Entity spirit : spirits) {
            if (spirit == null || !spirit.m_6084_()) {
                continue;
            }

            CompoundTag spiritData = spirit.getPersistentData();
            if (!spiritData.m_128471_("CursedSpirit")) {
                continue;
            }

            String spiritOwner = spiritData.m_128461_("OWNER_UUID");
            if (!ownerUuid.equals(spiritOwner)) {
                continue;
            }

            // Entities whose names yield no single-cap identity are left alone, whatever they are.
            String identity = resolveSingleCapIdentity(spirit);
            if (identity.isBlank()) {
                continue;
            }

            // An identity that the stored slots do not list is removed at once and is not added to
            // the seen set.
            if (!allowedSingleCapIdentities.contains(identity)) {
                spirit.m_146870_();
                changed = true;
                continue;
            }

            // Keeps the first entity per identity in list order. For example, two matching
            // entities with the same identity: add returns true for the first, then false for the
            // second, which gets m_146870_.
            if (!seenSingleCapIdentities.add(identity)) {
                spirit.m_146870_();
                changed = true;
            }
        }
        return changed;
    }

    private static Set<String> collectAllowedSingleCapIdentities(CompoundTag storageTag) {
        Set<String> identities = new HashSet<>();
        if (storageTag == null) {
            return identities;
        }

        for (GetoStorageAccess.StoredSpiritSlot slot : GetoStorageAccess.readStoredSpirits(storageTag)) {
            if (!GetoStorageAccess.isSingleCapGradeSpirit(slot.spiritName(), slot.yData())) {
                continue;
            }
            String identity = GetoStorageAccess.debugSpiritIdentityKey(slot.spiritName(), slot.yData());
            if (!identity.isBlank()) {
                identities.add(identity);
            }
        }
        return identities;
    }

    /**
     * Gathers up to six distinct name strings in a fixed order: display name, name, type string,
     * m_20675_, registry key and key path. The first one that GetoStorageAccess treats as
     * single-cap grade and that gives a non-blank key decides the identity. The key is built with
     * a fixed 0.0 second argument, whereas collectAllowedSingleCapIdentities passes each slot's
     * yData.
     */
    private static String resolveSingleCapIdentity(Entity spirit) {
        List<String> candidates = new ArrayList<>(8);
        addCandidate(candidates, spirit.m_5446_().getString());
        addCandidate(candidates, spirit.m_7755_().getString());

        EntityType<?> type = spirit.m_6095_();
        if (type != null) {
            addCandidate(candidates, type.toString());
            addCandidate(candidates, type.m_20675_());
            ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(type);
            if (typeKey != null) {
                addCandidate(candidates, typeKey.toString());
                addCandidate(candidates, typeKey.m_135815_());
            }
        }

        for (String candidate : candidates) {
            if (!GetoStorageAccess.isSingleCapGradeSpirit(candidate)) {
                continue;
            }
            String identity = GetoStorageAccess.debugSpiritIdentityKey(candidate, 0.0D);
            if (!identity.isBlank()) {
                return identity;
            }
        }
        return "";
    }

    /**
     * Trims each string and drops blank or repeated values while keeping insertion order, since
     * the first matching candidate wins.
     */
    private static void addCandidate(List<String> target, String candidate) {
        if (target == null || candidate == null) {
            return;
        }
        String clean = candidate.trim();
        if (clean.isBlank() || target.contains(clean)) {
            return;
        }
        target.add(clean);
    }
}
