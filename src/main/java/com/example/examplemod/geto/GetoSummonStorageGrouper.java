/*
 * Compacts an entity's stored-spirit slots by giving lower-grade spirits one shared label and
 * merging entries that end up with the same name. Slots are read through GetoStorageAccess and
 * grouped in first-seen order, with their friendNum counts summed. The slots are then renumbered
 * from 1 and written back, no more than MAX_SLOTS of them. Names are compared after removing
 * formatting codes, lowercasing and collapsing whitespace. GetoHardCapLimiter.enforceHardCaps runs
 * both before reading and after the rewrite, or again when nothing changed.
 */
package com.example.examplemod.geto;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class GetoSummonStorageGrouper {

    /**
     * The Minecraft section-sign formatting prefix; it and the character after it are removed
     * before names are compared.
     */
    private static final char FORMAT_CODE = '\u00A7';
    private static final String TOKEN_SPECIAL_GRADE_EN = "special grade";
    private static final String TOKEN_SEMI_ONE_EN = "semi 1";
    private static final String TOKEN_SEMI_TWO_EN = "semi 2";
    private static final String TOKEN_GRADE_ONE_EN = "grade 1";
    private static final String TOKEN_GRADE_TWO_EN = "grade 2";
    private static final String TOKEN_GRADE_THREE_EN = "grade 3";
    private static final String TOKEN_SQUID_EN = "squid";
    private static final String TOKEN_SPECIAL_GRADE_JP = "特級";
    private static final String TOKEN_SEMI_ONE_JP = "準1級";
    private static final String TOKEN_SEMI_TWO_JP = "準2級";
    private static final String TOKEN_GRADE_ONE_JP = "1級呪霊";
    private static final String TOKEN_GRADE_TWO_JP = "2級呪霊";
    private static final String TOKEN_GRADE_THREE_JP = "3級呪霊";
    private static final String TOKEN_SQUID_JP = "イカ";
    private static final String LABEL_GRADE_THREE_EN = "Cursed Spirit Grade 3";
    private static final String LABEL_GRADE_TWO_EN = "Cursed Spirit Grade 2";
    private static final String LABEL_SEMI_TWO_EN = "Cursed Spirit Grade Semi 2";
    private static final String LABEL_GRADE_THREE_JP = "3級呪霊";
    private static final String LABEL_GRADE_TWO_JP = "2級呪霊";
    private static final String LABEL_SEMI_TWO_JP = "準2級呪霊";

    private GetoSummonStorageGrouper() {
    }

    public static void rewriteStorage(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // Re-apply current caps before grouping.
        GetoHardCapLimiter.enforceHardCaps(entity);
        List<GetoStorageAccess.StoredSpiritSlot> slots = GetoStorageAccess.readStoredSpirits(data);
        if (slots.isEmpty()) {
            return;
        }

        boolean changed = false;
        Map<String, AggregatedSlot> grouped = new LinkedHashMap<>();
        // Slots must be numbered 1, 2, 3… in list order; a gap such as 1 then 3 marks storage as
        // changed so it gets renumbered.
        int expectedSlot = 1;
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            if (slot.slot() != expectedSlot) {
                changed = true;
            }
            expectedSlot++;

            String groupedName = groupedName(slot.spiritName());
            if (!groupedName.equals(slot.spiritName())) {
                changed = true;
            }
            String groupedKey = key(groupedName);
            AggregatedSlot existing = grouped.get(groupedKey);
            // The first slot of a group keeps its name and yData; later slots in the group add
            // only their friendNum, and their yData is dropped.
            if (existing == null) {
                grouped.put(groupedKey, new AggregatedSlot(groupedName, slot.yData(), slot.friendNum()));
                continue;
            }
            existing.count += slot.friendNum();
            changed = true;
        }

        // No rewrite is needed when names are already grouped, no two share a key, and numbering
        // is contiguous.
        if (!changed) {
            // Re-apply caps even when nothing was regrouped.
            GetoHardCapLimiter.enforceHardCaps(entity);
            return;
        }

        // All old slots are cleared before writing, so merging three slots into two does not leave
        // a stale slot 3 behind.
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            GetoStorageAccess.clearSlot(data, slot.slot());
        }

        int slotIndex = 1;
        for (AggregatedSlot value : grouped.values()) {
            // At most MAX_SLOTS slots are written; any further groups are dropped.
            if (slotIndex > GetoStorageAccess.MAX_SLOTS) {
                break;
            }
            GetoStorageAccess.writeSlot(
                    data,
                    slotIndex,
                    new GetoStorageAccess.StoredSpiritSlot(
                            slotIndex,
                            value.yData,
                            value.name,
                            value.count
                    )
            );
            slotIndex++;
        }

        // Re-apply caps after regrouping storage.
        GetoHardCapLimiter.enforceHardCaps(entity);
    }

    /**
     * Check order matters. Squid names are kept first, so "squid grade 2" is never relabelled.
     * Special grade, semi 1 and grade 1 names are kept as written. Semi 2 is tested before grade 2
     * because "準2級呪霊" also contains "2級呪霊". English tokens are matched on the stripped, lowercased
     * name, while Japanese tokens are matched on the raw name.
     */
    private static String groupedName(String rawName) {
        String name = rawName == null ? "" : rawName.trim();
        if (name.isEmpty()) {
            // Null or blank names become "", so all of them fall into one group under the key "".
            return name;
        }

        String normalized = normalized(name);
        if (normalized.contains(TOKEN_SQUID_EN) || name.contains(TOKEN_SQUID_JP)) {
            return name;
        }
        if (normalized.contains(TOKEN_SPECIAL_GRADE_EN)
                || normalized.contains(TOKEN_SEMI_ONE_EN)
                || normalized.contains(TOKEN_GRADE_ONE_EN)
                || name.contains(TOKEN_SPECIAL_GRADE_JP)
                || name.contains(TOKEN_SEMI_ONE_JP)
                || name.contains(TOKEN_GRADE_ONE_JP)) {
            return name;
        }

        // Japanese output is chosen from these markers. For example, "2級呪霊" maps to
        // LABEL_GRADE_TWO_JP, while "Grade 2 spirit" maps to "Cursed Spirit Grade 2".
        boolean japanese = name.contains("級呪霊")
                || name.contains("準")
                || name.contains("特級");

        if (normalized.contains(TOKEN_SEMI_TWO_EN) || name.contains(TOKEN_SEMI_TWO_JP)) {
            return japanese ? LABEL_SEMI_TWO_JP : LABEL_SEMI_TWO_EN;
        }
        if (normalized.contains(TOKEN_GRADE_TWO_EN) || name.contains(TOKEN_GRADE_TWO_JP)) {
            return japanese ? LABEL_GRADE_TWO_JP : LABEL_GRADE_TWO_EN;
        }
        if (normalized.contains(TOKEN_GRADE_THREE_EN) || name.contains(TOKEN_GRADE_THREE_JP)) {
            return japanese ? LABEL_GRADE_THREE_JP : LABEL_GRADE_THREE_EN;
        }
        return name;
    }

    /**
     * Grouping key: for example "§aCursed  Spirit Grade 2 " becomes "cursed spirit grade 2", so
     * formatting, case and spacing differences merge.
     */
    private static String key(String value) {
        return normalized(value)
                .replaceAll("\\s+", " ")
                .trim();
    }

    private static String normalized(String value) {
        return stripFormatting(value).toLowerCase(Locale.ROOT);
    }

    private static String stripFormatting(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        StringBuilder cleaned = new StringBuilder(value.length());
        // A section sign removes itself and the next character; a section sign at the very end is
        // removed on its own.
        boolean skipCode = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (skipCode) {
                skipCode = false;
                continue;
            }
            if (ch == FORMAT_CODE) {
                skipCode = true;
                continue;
            }
            cleaned.append(ch);
        }
        return cleaned.toString();
    }

    /**
     * Holds one group while slots are merged; count starts at the first slot's friendNum and grows
     * as duplicates are added.
     */
    private static final class AggregatedSlot {
        private final String name;
        private final double yData;
        private double count;

        private AggregatedSlot(String name, double yData, double count) {
            this.name = name;
            this.yData = yData;
            this.count = count;
        }
    }
}
