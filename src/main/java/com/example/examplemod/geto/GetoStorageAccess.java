/*
 * Keeps a pool of stored spirits inside a CompoundTag, where slot n (1 to MAX_SLOTS) uses three
 * keys: the prefix plus n, that key plus "_name", and that key plus "_num". readStoredSpirits
 * lists occupied slots, while writeSlot, clearSlot and restoreSlots change them. The enforce and
 * prevent methods remove duplicate single-cap spirits. Duplicates are matched by
 * spiritIdentityKey, so differently written names of one registry spirit compare equal. Single-cap
 * status comes from GetoSpecialTechniqueRegistry lookups by value or name, with text tests on the
 * name as a fallback. Key strings are built once in a static block and shared by every call.
 */
package com.example.examplemod.geto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Static-only helper whose only state is the precomputed key tables, so its public methods need no
 * call order.
 */
public final class GetoStorageAccess {
    /**
     * Also used by both slot parsers, so changing it changes which tag keys are recognised as
     * slots.
     */
    public static final String STORAGE_PREFIX = "data_cursed_spirit_manipulation";
    /**
     * Highest valid slot number. The key arrays have MAX_SLOTS + 1 entries so that the index
     * equals the slot number, and entry 0 stays null.
     */
    public static final int MAX_SLOTS = 10000;

    /**
     * Section sign that starts a formatting code; stripFormatting removes it together with the
     * character after it.
     */
    private static final char FORMAT_CODE = '\u00A7';
    private static final int STORAGE_PREFIX_LENGTH = STORAGE_PREFIX.length();
    private static final String[] STORAGE_KEYS = new String[MAX_SLOTS + 1];
    private static final String[] NAME_KEYS = new String[MAX_SLOTS + 1];
    private static final String[] NUM_KEYS = new String[MAX_SLOTS + 1];

    static {
        // For slot 7 this stores the prefix plus "7", the prefix plus "7_name" and the prefix plus
        // "7_num".
        for (int slot = 1; slot <= MAX_SLOTS; slot++) {
            String storageKey = STORAGE_PREFIX + slot;
            STORAGE_KEYS[slot] = storageKey;
            NAME_KEYS[slot] = storageKey + "_name";
            NUM_KEYS[slot] = storageKey + "_num";
        }
    }

    private GetoStorageAccess() {}

    /**
     * Returns occupied slots in ascending order. A slot counts only when the value under its
     * storage key is non-zero, so a slot holding just a name or count is left out. A null tag or
     * no match returns Collections.emptyList(), which callers cannot add to.
     */
    public static List<StoredSpiritSlot> readStoredSpirits(CompoundTag persistedData) {
        if (persistedData == null) {
            return Collections.emptyList();
        }

        List<Integer> slotIds = new ArrayList<>();
        // Only the prefix followed by digits alone parses here; "_name" and "_num" keys give -1
        // and are skipped, so each slot is listed at most once.
        for (String key : persistedData.m_128431_()) {
            int slot = parseStorageSlot(key);
            if (slot < 1 || slot > MAX_SLOTS) {
                continue;
            }
            if (persistedData.m_128459_(storageKey(slot)) != 0.0D) {
                slotIds.add(slot);
            }
        }

        if (slotIds.isEmpty()) {
            return Collections.emptyList();
        }

        // The code does not fix the order of the key set, so sorting gives a stable ascending
        // result.
        slotIds.sort(Integer::compareTo);
        List<StoredSpiritSlot> result = new ArrayList<>(slotIds.size());
        for (int slot : slotIds) {
            double yData = persistedData.m_128459_(storageKey(slot));
            String name = persistedData.m_128461_(nameKey(slot));
            double num = persistedData.m_128459_(numKey(slot));
            result.add(new StoredSpiritSlot(slot, yData, name, num));
        }
        return result;
    }

    /**
     * Writes 0.0 and an empty string under the slot's three keys instead of dropping them, so
     * slotsWithAnyStoredData still finds the slot and later hasAnyData tests skip it. A null tag
     * or an out-of-range slot does nothing.
     */
    public static void clearSlot(CompoundTag persistedData, int slot) {
        if (persistedData == null || slot < 1 || slot > MAX_SLOTS) {
            return;
        }

        persistedData.m_128347_(storageKey(slot), 0.0D);
        persistedData.m_128359_(nameKey(slot), "");
        persistedData.m_128347_(numKey(slot), 0.0D);
    }

    /**
     * Count is clamped first, so a single-cap spirit with friendNum 3 is stored with count 1,
     * while other spirits keep their count. The duplicate check ignores the target slot itself, so
     * rewriting a slot with the same spirit still succeeds.
     */
    public static void writeSlot(CompoundTag persistedData, int slot, StoredSpiritSlot data) {
        if (persistedData == null || data == null || slot < 1 || slot > MAX_SLOTS) {
            return;
        }

        double storedNum = clampedStoredCount(data.spiritName(), data.yData(), data.friendNum());
        // A single-cap grade spirit is not written if another slot already holds the same type.
        if (storedNum > 0.0D
                && isSingleCapGradeSpirit(data.spiritName(), data.yData())
                && hasSingleCapSpiritOfType(persistedData, data.spiritName(), data.yData(), slot)) {
            return;
        }
        persistedData.m_128347_(storageKey(slot), data.yData());
        persistedData.m_128359_(nameKey(slot), data.spiritName());
        persistedData.m_128347_(numKey(slot), storedNum);
    }

    /**
     * An empty target makes normalizeSingleCapStorage handle every single-cap identity, and the
     * purge pass only runs with a target. Returns true when any key was written.
     */
    public static boolean enforceSingleCapLimits(CompoundTag persistedData) {
        return normalizeSingleCapStorage(persistedData, "", false);
    }

    /**
     * Resolves the name strictly, then loosely, and normalizes only that identity, with the extra
     * purge pass enabled. Returns false without touching the tag when no entry with a non-blank
     * display name is found.
     */
    public static boolean enforceSingleCapForSelection(CompoundTag persistedData, String selectedSpiritName) {
        if (persistedData == null || selectedSpiritName == null || selectedSpiritName.isBlank()) {
            return false;
        }
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry selectedEntry =
                GetoSpecialTechniqueRegistry.resolveSingleCap(selectedSpiritName);
        if (selectedEntry == null) {
            selectedEntry = GetoSpecialTechniqueRegistry.resolveSingleCapLoose(selectedSpiritName);
        }
        if (selectedEntry == null || selectedEntry.displayName() == null || selectedEntry.displayName().isBlank()) {
            return false;
        }

        // Uses the same normalized display-name form that spiritIdentityKey returns for
        // registry-resolved spirits, so the identity comparison can match.
        String targetIdentity = GetoSpecialTechniqueRegistry.normalize(selectedEntry.displayName());
        if (targetIdentity.isBlank()) {
            return false;
        }
        return normalizeSingleCapStorage(persistedData, targetIdentity, true);
    }

    /**
     * Normalizes only the identity of the spirit in this slot. The slot itself is not guaranteed
     * to survive: the lowest-numbered slot of that identity, or the first materialized one, is the
     * one kept.
     */
    public static boolean enforceSingleCapForSlot(CompoundTag persistedData, int slot) {
        if (persistedData == null || slot < 1 || slot > MAX_SLOTS) {
            return false;
        }
        String name = persistedData.m_128461_(nameKey(slot));
        double yData = persistedData.m_128459_(storageKey(slot));
        double num = persistedData.m_128459_(numKey(slot));
        // A slot counts as present when it has a non-blank name, a non-zero value or a positive
        // count; the same test recurs in the other scans.
        boolean hasAnyData = (name != null && !name.isBlank()) || yData != 0.0D || num > 0.0D;
        if (!hasAnyData) {
            return false;
        }
        if (!isSingleCapGradeSpirit(name, yData)) {
            return false;
        }

        String targetKey = spiritIdentityKey(name, yData);
        if (targetKey.isBlank()) {
            return false;
        }
        return normalizeSingleCapStorage(persistedData, targetKey, false);
    }

    /**
     * This overload and the next two pass 0.0 for yData and/or -1 for ignoreSlot, and any
     * ignoreSlot below 1 excludes no slot.
     */
    public static boolean hasSingleCapSpiritOfType(CompoundTag persistedData, String spiritName) {
        return hasSingleCapSpiritOfType(persistedData, spiritName, 0.0D, -1);
    }

    public static boolean hasSingleCapSpiritOfType(CompoundTag persistedData, String spiritName, double yData) {
        return hasSingleCapSpiritOfType(persistedData, spiritName, yData, -1);
    }

    public static boolean hasSingleCapSpiritOfType(CompoundTag persistedData, String spiritName, int ignoreSlot) {
        return hasSingleCapSpiritOfType(persistedData, spiritName, 0.0D, ignoreSlot);
    }

    /**
     * True when some slot other than ignoreSlot holds a single-cap spirit with the same identity
     * key; false at once if the given spirit is not single-cap.
     */
    public static boolean hasSingleCapSpiritOfType(CompoundTag persistedData, String spiritName, double yData, int ignoreSlot) {
        if (persistedData == null) {
            return false;
        }
        if (!isSingleCapGradeSpirit(spiritName, yData)) {
            return false;
        }

        String targetKey = spiritIdentityKey(spiritName, yData);
        if (targetKey.isBlank()) {
            return false;
        }
        return hasSingleCapSpiritOfTypeInternal(persistedData, targetKey, ignoreSlot);
    }

    /**
     * For each single-cap identity, the allowed count is how many slots held it in the before
     * snapshot, or 1 if none did. Example: before holds none of identity X, and after has X in
     * slots 5 and 9. Slot 5 is cleared first because after is sorted ascending, and slot 9
     * remains.
     */
    public static boolean preventDuplicateSingleCapInsert(CompoundTag persistedData, List<StoredSpiritSlot> before) {
        if (persistedData == null || before == null) {
            return false;
        }

        Map<String, Integer> beforeCountBySpiritType = new HashMap<>();
        Map<String, Set<Integer>> beforeSlotsBySpiritType = new HashMap<>();
        for (StoredSpiritSlot slot : before) {
            String spiritName = slot.spiritName();
            if (!isSingleCapGradeSpirit(spiritName, slot.yData())) {
                continue;
            }
            String key = spiritIdentityKey(spiritName, slot.yData());
            if (key.isBlank()) {
                continue;
            }
            beforeCountBySpiritType.put(key, beforeCountBySpiritType.getOrDefault(key, 0) + 1);
            beforeSlotsBySpiritType.computeIfAbsent(key, ignored -> new HashSet<>()).add(slot.slot());
        }

        List<StoredSpiritSlot> after = readStoredSpirits(persistedData);
        if (after.isEmpty()) {
            return false;
        }

        Map<String, List<StoredSpiritSlot>> afterSlotsBySpiritType = new HashMap<>();
        for (StoredSpiritSlot slot : after) {
            String spiritName = slot.spiritName();
            if (!isSingleCapGradeSpirit(spiritName, slot.yData())) {
                continue;
            }
            String key = spiritIdentityKey(spiritName, slot.yData());
            if (key.isBlank()) {
                continue;
            }
            afterSlotsBySpiritType.computeIfAbsent(key, ignored -> new ArrayList<>()).add(slot);
        }
        if (afterSlotsBySpiritType.isEmpty()) {
            return false;
        }

        boolean changed = false;
        for (Map.Entry<String, List<StoredSpiritSlot>> entry : afterSlotsBySpiritType.entrySet()) {
            String key = entry.getKey();
            List<StoredSpiritSlot> slots = entry.getValue();
            // Slots in the before snapshot are never touched in the first pass, so existing
            // spirits outrank new ones.
            int beforeCount = Math.max(0, beforeCountBySpiritType.getOrDefault(key, 0));
            int allowedCount = beforeCount > 0 ? beforeCount : 1;
            int currentCount = slots.size();
            if (currentCount <= allowedCount) {
                continue;
            }

            // Newly added slots are removed first; slots present before are kept.
            Set<Integer> keepSlots = beforeSlotsBySpiritType.getOrDefault(key, Collections.emptySet());
            for (StoredSpiritSlot slot : slots) {
                if (currentCount <= allowedCount) {
                    break;
                }
                if (keepSlots.contains(slot.slot())) {
                    continue;
                }
                clearSlot(persistedData, slot.slot());
                currentCount--;
                changed = true;
            }

            // Runs only when the before slots alone still exceed the allowance. It clears from the
            // highest slot downward until the count fits.
            if (currentCount > allowedCount) {
                for (int index = slots.size() - 1; index >= 0 && currentCount > allowedCount; index--) {
                    StoredSpiritSlot slot = slots.get(index);
                    // Skips a slot that the first pass already cleared, so it is not counted
                    // twice.
                    if (persistedData.m_128459_(storageKey(slot.slot())) == 0.0D) {
                        continue;
                    }
                    clearSlot(persistedData, slot.slot());
                    currentCount--;
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Returns the lowest slot whose storage value is zero, so a slot holding only a name or count
     * counts as empty. A null tag gives 1. When every slot is occupied it returns MAX_SLOTS, which
     * is then an occupied slot.
     */
    public static int firstEmptySlot(CompoundTag persistedData) {
        if (persistedData == null) {
            return 1;
        }
        for (int slot = 1; slot <= MAX_SLOTS; slot++) {
            if (persistedData.m_128459_(storageKey(slot)) == 0.0D) {
                return slot;
            }
        }
        return MAX_SLOTS;
    }

    /**
     * Each backup entry goes back to its own slot, or to the lowest free slot if its own is taken.
     * Example: slot 2 is occupied and slot 1 is free, so an entry for slot 2 goes to slot 1 and
     * firstFree moves to 2. Writes go through writeSlot, so single-cap duplicates may be dropped.
     */
    public static void restoreSlots(CompoundTag persistedData, List<StoredSpiritSlot> backup) {
        if (persistedData == null || backup == null || backup.isEmpty()) {
            return;
        }

        int firstFree = 1;
        for (StoredSpiritSlot slotData : backup) {
            int target = slotData.slot();
            if (target < 1 || target > MAX_SLOTS) {
                continue;
            }
            if (persistedData.m_128459_(storageKey(target)) != 0.0D) {
                // firstFree only moves forward, so the free-slot scan never restarts from slot 1.
                while (firstFree <= MAX_SLOTS && persistedData.m_128459_(storageKey(firstFree)) != 0.0D) {
                    firstFree++;
                }
                target = firstFree <= MAX_SLOTS ? firstFree : MAX_SLOTS;
            }
            writeSlot(persistedData, target, slotData);
            if (target == firstFree) {
                firstFree++;
            }
        }
    }

    /**
     * Out-of-range slots still get a key built on the fly, e.g. 0 gives the prefix plus "0"; the
     * range-guarded callers never reach this branch.
     */
    public static String storageKey(int slot) {
        if (slot >= 1 && slot <= MAX_SLOTS) {
            return STORAGE_KEYS[slot];
        }
        return STORAGE_PREFIX + slot;
    }

    public static String nameKey(int slot) {
        if (slot >= 1 && slot <= MAX_SLOTS) {
            return NAME_KEYS[slot];
        }
        return storageKey(slot) + "_name";
    }

    public static String numKey(int slot) {
        if (slot >= 1 && slot <= MAX_SLOTS) {
            return NUM_KEYS[slot];
        }
        return storageKey(slot) + "_num";
    }

    public static String debugSpiritIdentityKey(String spiritName, double yData) {
        return spiritIdentityKey(spiritName, yData);
    }

    /**
     * Accepts only the prefix plus one or more ASCII digits with nothing after them. Digits too
     * large for int make parseInt throw, which gives -1. A leading zero as in "…007" parses to 7,
     * and callers then read the key for 7.
     */
    private static int parseStorageSlot(String key) {
        if (key == null || !key.startsWith(STORAGE_PREFIX)) {
            return -1;
        }
        String suffix = key.substring(STORAGE_PREFIX_LENGTH);
        if (suffix.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < suffix.length(); i++) {
            char ch = suffix.charAt(i);
            if (ch < '0' || ch > '9') {
                return -1;
            }
        }
        try {
            return Integer.parseInt(suffix);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Like parseStorageSlot, but also maps the "_name" and "_num" keys to their slot. For example,
     * the prefix plus "12_num" gives 12, and the prefix plus "12_x" gives -1.
     */
    public static int parseAnyStorageSlot(String key) {
        if (key == null || !key.startsWith(STORAGE_PREFIX)) {
            return -1;
        }
        String suffix = key.substring(STORAGE_PREFIX_LENGTH);
        if (suffix.isEmpty()) {
            return -1;
        }
        int digitsEnd = 0;
        for (; digitsEnd < suffix.length(); digitsEnd++) {
            char ch = suffix.charAt(digitsEnd);
            if (ch < '0' || ch > '9') {
                break;
            }
        }
        if (digitsEnd <= 0) {
            return -1;
        }
        String rest = suffix.substring(digitsEnd);
        if (!rest.isEmpty() && !"_name".equals(rest) && !"_num".equals(rest)) {
            return -1;
        }
        try {
            return Integer.parseInt(suffix.substring(0, digitsEnd));
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * Collects every slot with at least one of its keys present, including slots already cleared
     * to zero; callers recheck with hasAnyData.
     */
    private static Set<Integer> slotsWithAnyStoredData(CompoundTag persistedData) {
        Set<Integer> slots = new HashSet<>();
        if (persistedData == null) {
            return slots;
        }
        for (String key : persistedData.m_128431_()) {
            int slot = parseAnyStorageSlot(key);
            if (slot < 1 || slot > MAX_SLOTS) {
                continue;
            }
            slots.add(slot);
        }
        return slots;
    }

    /**
     * Scans slot numbers from a HashSet, so the order is not fixed, but the result only depends on
     * whether any match exists.
     */
    private static boolean hasSingleCapSpiritOfTypeInternal(CompoundTag persistedData, String targetKey, int ignoreSlot) {
        if (persistedData == null || targetKey == null || targetKey.isBlank()) {
            return false;
        }
        for (int slot : slotsWithAnyStoredData(persistedData)) {
            if (ignoreSlot > 0 && slot == ignoreSlot) {
                continue;
            }
            String slotName = persistedData.m_128461_(nameKey(slot));
            double slotY = persistedData.m_128459_(storageKey(slot));
            double slotNum = persistedData.m_128459_(numKey(slot));
            boolean hasAnyData = (slotName != null && !slotName.isBlank()) || slotY != 0.0D || slotNum > 0.0D;
            if (!hasAnyData) {
                continue;
            }
            if (!isSingleCapGradeSpirit(slotName, slotY)) {
                continue;
            }
            String slotKey = spiritIdentityKey(slotName, slotY);
            if (slotKey.equals(targetKey)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSingleCapGradeSpirit(String spiritName) {
        return isSingleCapGradeSpirit(spiritName, 0.0D);
    }

    /**
     * Checks run in order: value lookup, strict name, loose name, then text tests on the name with
     * formatting removed. "Grade 1" compacts to "grade1" at the end and passes. "Grade 12" has a
     * digit after "grade1", so it fails that test.
     */
    public static boolean isSingleCapGradeSpirit(String spiritName, double yData) {
        if (GetoSpecialTechniqueRegistry.resolveSingleCapByTechniqueId(yData) != null) {
            return true;
        }
        if (spiritName == null || spiritName.isBlank()) {
            return false;
        }
        if (GetoSpecialTechniqueRegistry.resolveSingleCap(spiritName) != null) {
            return true;
        }
        if (GetoSpecialTechniqueRegistry.resolveSingleCapLoose(spiritName) != null) {
            return true;
        }

        String clean = stripFormatting(spiritName).trim();
        if (clean.isEmpty()) {
            return false;
        }
        String lower = clean.toLowerCase(Locale.ROOT);
        // compactAscii keeps only a-z and 0-9, so "Grade-Special" becomes "gradespecial", and any
        // non-ASCII letters are dropped here.
        String compact = compactAscii(lower);

        if (lower.contains("special grade")
                || compact.contains("specialgrade")
                || compact.contains("gradespecial")) {
            return true;
        }
        if (containsTokenWithoutTrailingDigits(compact, "gradesemi1")
                || containsTokenWithoutTrailingDigits(compact, "semi1")) {
            return true;
        }
        if (containsTokenWithoutTrailingDigits(compact, "grade1")) {
            return true;
        }
        // The non-ASCII markers are tested on the formatting-free text, because compactAscii would
        // have removed them.
        return clean.contains("特級")
                || clean.contains("準1級")
                || clean.contains("準１級")
                || clean.contains("1級呪霊")
                || clean.contains("１級呪霊");
    }

    private static double clampedStoredCount(String spiritName, double storedCount) {
        return clampedStoredCount(spiritName, 0.0D, storedCount);
    }

    /**
     * For single-cap spirits any positive count becomes 1, and zero or negative becomes 0. Other
     * spirits keep their count as given.
     */
    private static double clampedStoredCount(String spiritName, double yData, double storedCount) {
        if (!isSingleCapGradeSpirit(spiritName, yData)) {
            return storedCount;
        }
        return storedCount > 0.0D ? 1.0D : 0.0D;
    }

    private static String spiritIdentityKey(String spiritName) {
        return spiritIdentityKey(spiritName, 0.0D);
    }

    /**
     * Prefers the registry entry's normalized display name. Otherwise it keeps the lowercase
     * letters and digits of the name with formatting removed, for example "§aCursed Thing 2"
     * becomes "cursedthing". Character.isLetterOrDigit also keeps non-ASCII letters, unlike
     * compactAscii.
     */
    private static String spiritIdentityKey(String spiritName, double yData) {
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry singleCapEntry = resolveSingleCapEntry(spiritName, yData);
        if (singleCapEntry != null && singleCapEntry.displayName() != null) {
            String canonicalKey = GetoSpecialTechniqueRegistry.normalize(singleCapEntry.displayName());
            if (!canonicalKey.isBlank()) {
                return canonicalKey;
            }
        }
        if (spiritName == null || spiritName.isBlank()) {
            return "";
        }
        String clean = stripFormatting(spiritName).toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(clean.length());
        for (int i = 0; i < clean.length(); i++) {
            char ch = clean.charAt(i);
            if (Character.isLetterOrDigit(ch)) {
                builder.append(ch);
            }
        }
        String rawKey = builder.toString();
        if (rawKey.isEmpty()) {
            return "";
        }
        // Trailing digits are dropped unless the key consists only of digits.
        int end = rawKey.length();
        while (end > 0 && Character.isDigit(rawKey.charAt(end - 1))) {
            end--;
        }
        // A key like "123" is returned whole, because stripping its digits would leave nothing.
        if (end > 0 && end < rawKey.length()) {
            return rawKey.substring(0, end);
        }
        return rawKey;
    }

    /**
     * A name match, strict then loose, wins over the value lookup. The value-based entry is used
     * only when the name is blank or matches nothing.
     */
    private static GetoSpecialTechniqueRegistry.SpiritTechniqueEntry resolveSingleCapEntry(String spiritName, double yData) {
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry byTechnique = GetoSpecialTechniqueRegistry.resolveSingleCapByTechniqueId(yData);
        if (spiritName == null || spiritName.isBlank()) {
            return byTechnique;
        }
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry byName = GetoSpecialTechniqueRegistry.resolveSingleCap(spiritName);
        if (byName == null) {
            byName = GetoSpecialTechniqueRegistry.resolveSingleCapLoose(spiritName);
        }
        if (byName != null) {
            return byName;
        }
        return byTechnique;
    }

    /**
     * Walks slots in ascending order and keeps the first slot seen for each identity. A later
     * materialized slot (non-zero value and positive count) replaces a kept slot that is not
     * materialized, and every other duplicate is cleared. Example: X is in slot 2 with count 0 and
     * in slot 5 with count 1. Slot 5 replaces 2, so 2 is cleared, and an X in slot 9 is also
     * cleared.
     */
    private static boolean normalizeSingleCapStorage(CompoundTag persistedData, String targetIdentity, boolean purgeDanglingWhenTargeted) {
        if (persistedData == null) {
            return false;
        }
        List<Integer> slots = new ArrayList<>(slotsWithAnyStoredData(persistedData));
        if (slots.isEmpty()) {
            return false;
        }
        slots.sort(Integer::compareTo);

        String normalizedTarget = targetIdentity == null ? "" : targetIdentity.trim();
        boolean filterByIdentity = !normalizedTarget.isEmpty();
        boolean changed = false;
        Map<String, Integer> keptSlotByIdentity = new HashMap<>();
        Set<String> materializedIdentity = new HashSet<>();

        for (int slot : slots) {
            String name = persistedData.m_128461_(nameKey(slot));
            double yData = persistedData.m_128459_(storageKey(slot));
            double num = persistedData.m_128459_(numKey(slot));
            boolean hasAnyData = (name != null && !name.isBlank()) || yData != 0.0D || num > 0.0D;
            if (!hasAnyData) {
                continue;
            }
            // A count without spirit data or name is leftover and gets cleared.
            if (yData == 0.0D && num > 0.0D && (name == null || name.isBlank())) {
                // This runs before the identity filter, so even a targeted call clears such
                // leftovers in any slot.
                clearSlot(persistedData, slot);
                changed = true;
                continue;
            }
            if (!isSingleCapGradeSpirit(name, yData)) {
                continue;
            }

            String identity = spiritIdentityKey(name, yData);
            if (identity.isBlank()) {
                continue;
            }
            if (filterByIdentity && !normalizedTarget.equals(identity)) {
                continue;
            }

            boolean materialized = isMaterializedStoredSpirit(yData, num);
            Integer keptSlot = keptSlotByIdentity.get(identity);
            if (keptSlot == null) {
                keptSlotByIdentity.put(identity, slot);
                if (materialized) {
                    materializedIdentity.add(identity);
                }
                double clampedNum = clampedStoredCount(name, yData, num);
                // Writes only when clamping actually changed the count, so changed stays false for
                // slots that already fit.
                if (Math.abs(clampedNum - num) > 0.0001D) {
                    persistedData.m_128347_(numKey(slot), clampedNum);
                    changed = true;
                }
                continue;
            }

            // A materialized slot replaces a kept slot that is not materialized.
            boolean keeperIsMaterialized = materializedIdentity.contains(identity);
            if (!keeperIsMaterialized && materialized) {
                String keeperName = persistedData.m_128461_(nameKey(keptSlot));
                double keeperY = persistedData.m_128459_(storageKey(keptSlot));
                double keeperNum = persistedData.m_128459_(numKey(keptSlot));
                boolean keeperHasAnyData = (keeperName != null && !keeperName.isBlank()) || keeperY != 0.0D || keeperNum > 0.0D;
                if (keeperHasAnyData) {
                    clearSlot(persistedData, keptSlot);
                    changed = true;
                }
                keptSlotByIdentity.put(identity, slot);
                materializedIdentity.add(identity);
                double clampedNum = clampedStoredCount(name, yData, num);
                if (Math.abs(clampedNum - num) > 0.0001D) {
                    persistedData.m_128347_(numKey(slot), clampedNum);
                    changed = true;
                }
                continue;
            }

            // Reached when the kept slot is already materialized or this slot is not, so the later
            // duplicate is cleared.
            clearSlot(persistedData, slot);
            changed = true;
        }

        // This second pass re-reads the current values and clears any remaining slot with the
        // target identity other than the kept one.
        if (filterByIdentity && purgeDanglingWhenTargeted) {
            Integer keeper = keptSlotByIdentity.get(normalizedTarget);
            for (int slot : slots) {
                if (keeper != null && slot == keeper) {
                    continue;
                }
                String name = persistedData.m_128461_(nameKey(slot));
                double yData = persistedData.m_128459_(storageKey(slot));
                double num = persistedData.m_128459_(numKey(slot));
                boolean hasAnyData = (name != null && !name.isBlank()) || yData != 0.0D || num > 0.0D;
                if (!hasAnyData || !isSingleCapGradeSpirit(name, yData)) {
                    continue;
                }
                String identity = spiritIdentityKey(name, yData);
                if (!normalizedTarget.equals(identity)) {
                    continue;
                }
                clearSlot(persistedData, slot);
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Materialized means both a non-zero value and a positive count are stored.
     */
    private static boolean isMaterializedStoredSpirit(double yData, double friendNum) {
        return yData != 0.0D && friendNum > 0.0D;
    }

    private static String compactAscii(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * True if any occurrence of the token ends the string or is followed by a non-digit. In
     * "grade12grade1", the first "grade1" is followed by '2', but the second ends the string, so
     * the result is true.
     */
    private static boolean containsTokenWithoutTrailingDigits(String source, String token) {
        if (source == null || source.isEmpty() || token == null || token.isEmpty()) {
            return false;
        }
        int index = source.indexOf(token);
        while (index >= 0) {
            int end = index + token.length();
            if (end >= source.length() || !Character.isDigit(source.charAt(end))) {
                return true;
            }
            index = source.indexOf(token, index + 1);
        }
        return false;
    }

    /**
     * Drops each section sign and the one character after it, so "§6Name" becomes "Name". A
     * section sign at the very end is dropped alone.
     */
    private static String stripFormatting(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        StringBuilder cleaned = new StringBuilder(value.length());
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
     * Immutable snapshot of one slot's three values, used by readStoredSpirits, writeSlot and the
     * restore and duplicate checks.
     */
    public static final class StoredSpiritSlot {
        private final int slot;
        private final double yData;
        private final String spiritName;
        private final double friendNum;

        public StoredSpiritSlot(int slot, double yData, String spiritName, double friendNum) {
            this.slot = slot;
            this.yData = yData;
            // A null name is kept as an empty string, so the name tests above never see null from
            // this type.
            this.spiritName = spiritName == null ? "" : spiritName;
            this.friendNum = friendNum;
        }

        public int slot() {
            return slot;
        }

        public double yData() {
            return yData;
        }

        public String spiritName() {
            return spiritName;
        }

        public double friendNum() {
            return friendNum;
        }
    }
}
