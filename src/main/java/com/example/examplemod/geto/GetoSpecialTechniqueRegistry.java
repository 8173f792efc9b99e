/*
 * Maps spirit names to SpiritTechniqueEntry values, each a display name plus a numeric technique
 * id, in lookup tables filled once by the static block. Every name and alias is stored under its
 * normalize() form, so "Smallpox Deity" and "smallpox-deity" share one key. registerSpecial fills
 * the special, extraction and single-cap tables, registerSingleCapOnly fills only single-cap, and
 * registerExtractionOnly fills extraction plus single-cap through its boolean overload. Lookups
 * are loose (exact key, then the longest contained alias), strict (exact key over prefix- and
 * digit-stripped variants) or by rounded technique id. A separate concurrent table records
 * extraction entries observed at runtime.
 */
package com.example.examplemod.geto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class GetoSpecialTechniqueRegistry {
    /**
     * Alias tables keyed by normalized name. LinkedHashMap keeps registration order, which settles
     * ties in resolveFromMap's fallback, and a later alias that normalizes to the same key
     * replaces the earlier entry.
     */
    private static final Map<String, SpiritTechniqueEntry> SPECIAL_BY_ALIAS = new LinkedHashMap<>();
    private static final Map<String, SpiritTechniqueEntry> EXTRACTION_BY_ALIAS = new LinkedHashMap<>();
    /**
     * Id tables keyed by the rounded technique id; putIfAbsent keeps the first entry registered
     * for each id.
     */
    private static final Map<Integer, SpiritTechniqueEntry> EXTRACTION_BY_TECHNIQUE = new LinkedHashMap<>();
    private static final Map<String, SpiritTechniqueEntry> SINGLE_CAP_BY_ALIAS = new LinkedHashMap<>();
    private static final Map<Integer, SpiritTechniqueEntry> SINGLE_CAP_BY_TECHNIQUE = new LinkedHashMap<>();
    /**
     * The only table that changes after class initialisation, through rememberObservedExtraction.
     * ConcurrentHashMap gives no fixed iteration order, so a tie on alias length in the loose
     * fallback may go to either entry.
     */
    private static final Map<String, SpiritTechniqueEntry> OBSERVED_EXTRACTION_BY_ALIAS = new ConcurrentHashMap<>();
    /**
     * Tried in array order and the first match wins, so the longer "cursedspiritgrade..." forms
     * must stay ahead of bare "cursedspirit". Otherwise "cursedspiritgrade1forest" would strip
     * only to "grade1forest" instead of "forest".
     */
    private static final String[] KNOWN_SPIRIT_PREFIXES = new String[] {
            "specialgradecursedspirit",
            "cursedspecialgrade",
            "cursedspiritgradespecial",
            "cursedspiritgradesemi1",
            "cursedspiritgradesemi2",
            "cursedspiritgrade1",
            "cursedspiritgrade2",
            "cursedspiritgrade3",
            "cursedspirit"
    };

    static {
        // Display names are stored as aliases too, and aliases that differ only in punctuation or
        // spacing collapse to one key. For example, "special grade cursed spirit: jogo" and
        // "special grade cursed spirit jogo" both become "specialgradecursedspiritjogo", and the
        // second put just rewrites the same entry.
        registerSpecial("Jogo", 4.0D,
                "jogo",
                "special grade cursed spirit jogo",
                "cursed spirit special grade jogo",
                "special grade cursed spirit: jogo",
                "cursed spirit special grade: jogo");
        registerSpecial("Hanami", 14.0D,
                "hanami",
                "special grade cursed spirit hanami",
                "cursed spirit special grade hanami",
                "special grade cursed spirit: hanami",
                "cursed spirit special grade: hanami");
        registerSpecial("Mahito", 15.0D,
                "mahito",
                "special grade cursed spirit mahito",
                "cursed spirit special grade mahito",
                "special grade cursed spirit: mahito",
                "cursed spirit special grade: mahito");
        // "rika2" and "rika 2" normalize to the same key. "rika" has fewer than five characters,
        // so it can only match as an exact key, never through containment.
        registerSpecial("Rika", 5.0D,
                "rika",
                "rika2",
                "rika 2");
        registerSpecial("Dagon", 8.0D,
                "dagon",
                "special grade cursed spirit dagon",
                "cursed spirit special grade dagon",
                "special grade cursed spirit: dagon",
                "cursed spirit special grade: dagon");
        // The display name normalizes to "naoyazenincursedspirit", the same key as its first
        // alias.
        registerSpecial("Naoya Zenin (Cursed Spirit)", 19.0D,
                "naoya zenin cursed spirit",
                "naoya cursed spirit",
                "zenin naoya cursed spirit");
        registerSpecial("Kurourushi", 23.0D,
                "kurourushi",
                "special grade cursed spirit kurourushi",
                "cursed spirit special grade kurourushi",
                "special grade cursed spirit: kurourushi",
                "cursed spirit special grade: kurourushi");
        registerSpecial("Smallpox Deity", 25.0D,
                "smallpox deity",
                "smallpox hag",
                "smallpoxdeity",
                "smallpoxhag",
                "small pox deity",
                "small pox hag",
                "special grade cursed spirit smallpox deity",
                "special grade cursed spirit smallpox hag",
                "cursed spirit special grade smallpox deity",
                "cursed spirit special grade smallpox hag",
                "special grade cursed spirit: smallpox deity",
                "special grade cursed spirit: smallpox hag",
                "cursed spirit special grade: smallpox deity",
                "cursed spirit special grade: smallpox hag");
        registerSpecial("Insect", 605.0D,
                "insect",
                "pterygote insect",
                "pterygoteinsect",
                "special grade cursed spirit insect",
                "cursed spirit special grade insect",
                "special grade cursed spirit: insect",
                "cursed spirit special grade: insect");
        registerSpecial("Ganesha", 607.0D,
                "ganesha",
                "special grade cursed spirit ganesha",
                "cursed spirit special grade ganesha",
                "special grade cursed spirit: ganesha",
                "cursed spirit special grade: ganesha");
        registerSpecial("Tamamo-no-Mae Incarnate", 603.0D,
                "tamamo-no-mae incarnate",
                "tamamo no mae incarnate",
                "tamamonomaeincarnate",
                "tamamo-no-maeincarnate",
                "special grade cursed spirit tamamo-no-mae incarnate",
                "special grade cursed spirit tamamo no mae incarnate",
                "cursed spirit special grade tamamo-no-mae incarnate",
                "cursed spirit special grade tamamo no mae incarnate",
                "special grade cursed spirit: tamamo-no-mae incarnate",
                "special grade cursed spirit: tamamo no mae incarnate");
        // Registered only in the single-cap tables, so resolveSpecial and resolveExtraction never
        // return this entry.
        registerSingleCapOnly("Akuro-o Otake", 624.0D,
                "akuro-o otake",
                "akuro o otake",
                "akuroootake",
                "akuro-o-otake",
                "akuro-o-otaka",
                "akuro o otaka",
                "akuroootaka",
                "cursed spirit grade special akuro-o otake",
                "cursed spirit grade special akuro o otake",
                "cursed spirit grade special akuro-o-otake",
                "cursed spirit grade special akuro-o otaka",
                "cursed spirit grade special akuro o otaka",
                "cursed spirit grade special akuro-o-otaka",
                "special grade cursed spirit akuro-o otake",
                "special grade cursed spirit akuro o otake",
                "special grade cursed spirit: akuro-o otake",
                "special grade cursed spirit: akuro o otake",
                "special grade cursed spirit akuro-o otaka",
                "special grade cursed spirit akuro o otaka",
                "special grade cursed spirit: akuro-o otaka",
                "special grade cursed spirit: akuro o otaka",
                "akuro-o-otake's axe",
                "akuro-o otake's axe",
                "akuro-o-otaka's axe",
                "akuro-o otaka's axe");
        // This overload passes singleCap true, so each extraction-only spirit also lands in both
        // single-cap tables.
        registerExtractionOnly("Forest", 604.0D,
                "forest",
                "cursed spirit grade 1 forest");
        registerExtractionOnly("Mammoth", 606.0D,
                "mammoth",
                "cursed spirit grade semi 1 mammoth");
        registerExtractionOnly("Kuchisake-onna", 608.0D,
                "kuchisake-onna",
                "kuchisake onna",
                "kuchisakeonna",
                "cursed spirit grade 1 kuchisake-onna",
                "cursed spirit grade 1 kuchisake onna");
        registerExtractionOnly("Bayer", 609.0D,
                "bayer",
                "bayer the q combatants strongest fighter");
        registerExtractionOnly("Bag-mask", 610.0D,
                "bag-mask",
                "bag mask",
                "bagmask");
        // "eso" has only three characters, so it matches only exactly. "kechizu" has seven, so any
        // loose name containing it resolves here.
        registerExtractionOnly("Eso/Kechizu", 612.0D,
                "eso/kechizu",
                "eso kechizu",
                "esokechizu",
                "eso",
                "kechizu");
        registerExtractionOnly("Whack-a-Mole", 613.0D,
                "whack-a-mole",
                "whack a mole",
                "whackamole",
                "cursed spirit grade 1 whack a mole");
        registerExtractionOnly("Neck-Necklace", 614.0D,
                "neck-necklace",
                "neck necklace",
                "necknecklace");
        registerExtractionOnly("Blindness", 602.0D,
                "blindness",
                "cursed spirit grade 1 blindness");
        // "ore" is below the five-character floor, so the loose fallback ignores it.
        // "forestguardian" therefore matches Forest through "forest" and never Crystal Ore through
        // "ore".
        registerExtractionOnly("Crystal Ore", 618.0D,
                "crystal ore",
                "crystal-ore",
                "crystalore",
                "ore",
                "cursed spirit grade 1 crystalore",
                "cursed spirit grade 1 crystal ore",
                "cursed spirit grade 1 ore");
    }

    private GetoSpecialTechniqueRegistry() {
    }

    /**
     * Uses the loose lookup, so any name containing a special alias of five or more characters
     * counts.
     */
    public static boolean isSpecialSpirit(String spiritName) {
        return resolveSpecial(spiritName) != null;
    }

    public static SpiritTechniqueEntry resolve(String spiritName) {
        return resolveSpecial(spiritName);
    }

    public static SpiritTechniqueEntry resolveSpecial(String spiritName) {
        return resolveFromMap(SPECIAL_BY_ALIAS, spiritName);
    }

    public static SpiritTechniqueEntry resolveExtraction(String spiritName) {
        return resolveFromMap(EXTRACTION_BY_ALIAS, spiritName);
    }

    /**
     * Strict lookup uses no containment. "Akuro-o Otake 2" still resolves, because stripping the
     * trailing digit gives the registered key "akuroootake", but "Akuro-o Otake Axe Replica"
     * returns null.
     */
    public static SpiritTechniqueEntry resolveSingleCap(String spiritName) {
        return resolveFromMapStrict(SINGLE_CAP_BY_ALIAS, spiritName);
    }

    /**
     * Falls back to containment only after the strict variants miss, so "Akuro-o Otake Axe
     * Replica" resolves here through "akuroootake".
     */
    public static SpiritTechniqueEntry resolveSingleCapLoose(String spiritName) {
        SpiritTechniqueEntry strict = resolveSingleCap(spiritName);
        if (strict != null) {
            return strict;
        }
        return resolveFromMap(SINGLE_CAP_BY_ALIAS, spiritName);
    }

    /**
     * Rejects ids that are not positive or not finite, then rounds and allows at most 0.35 of
     * drift. For example, 624.2 gives Akuro-o Otake, 624.4 rounds to 624 but is 0.4 away and gives
     * null, and 624.6 rounds to 625, which has no entry.
     */
    public static SpiritTechniqueEntry resolveSingleCapByTechniqueId(double techniqueId) {
        if (techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return null;
        }
        int rounded = (int) Math.round(techniqueId);
        SpiritTechniqueEntry entry = SINGLE_CAP_BY_TECHNIQUE.get(rounded);
        if (entry == null) {
            return null;
        }
        if (Math.abs(techniqueId - rounded) > 0.35D) {
            return null;
        }
        return entry;
    }

    /**
     * Same rounding and 0.35 tolerance over the extraction table; for example, 604.3 gives Forest.
     */
    public static SpiritTechniqueEntry resolveExtractionByTechniqueId(double techniqueId) {
        if (techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return null;
        }
        int rounded = (int) Math.round(techniqueId);
        SpiritTechniqueEntry entry = EXTRACTION_BY_TECHNIQUE.get(rounded);
        if (entry == null) {
            return null;
        }
        if (Math.abs(techniqueId - rounded) > 0.35D) {
            return null;
        }
        return entry;
    }

    public static boolean isSingleCapSpirit(String spiritName) {
        return resolveSingleCap(spiritName) != null;
    }

    /**
     * Strict lookup over the extraction table that also rejects any entry whose id is not
     * positive.
     */
    public static SpiritTechniqueEntry resolveUsableExtraction(String spiritName) {
        SpiritTechniqueEntry entry = resolveFromMapStrict(EXTRACTION_BY_ALIAS, spiritName);
        if (entry == null || entry.techniqueId() <= 0.0D) {
            return null;
        }
        return entry;
    }

    /**
     * Registered entries always win. The observed table is consulted, with the same loose rules,
     * only when no registered alias matches exactly or by containment.
     */
    public static SpiritTechniqueEntry resolveExtractionIncludingObserved(String spiritName) {
        SpiritTechniqueEntry entry = resolveExtraction(spiritName);
        if (entry != null) {
            return entry;
        }
        return resolveFromMap(OBSERVED_EXTRACTION_BY_ALIAS, spiritName);
    }

    /**
     * Entries with a non-positive id are dropped. A blank display name falls back to the trimmed
     * alias, and if both are blank nothing is stored. For example, alias "Mammoth2" with display
     * "Mammoth" writes the keys "mammoth2" and "mammoth", and later calls overwrite them.
     */
    public static void rememberObservedExtraction(String alias, String displayName, double techniqueId) {
        if (techniqueId <= 0.0D) {
            return;
        }

        String cleanDisplayName = displayName == null ? "" : displayName.trim();
        if (cleanDisplayName.isBlank()) {
            cleanDisplayName = alias == null ? "" : alias.trim();
        }
        if (cleanDisplayName.isBlank()) {
            return;
        }

        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(cleanDisplayName, techniqueId);
        putObservedAlias(alias, entry);
        putObservedAlias(cleanDisplayName, entry);
    }

    private static SpiritTechniqueEntry resolveFromMap(Map<String, SpiritTechniqueEntry> byAlias, String spiritName) {
        if (spiritName == null || spiritName.isBlank()) {
            return null;
        }

        // The exact key is tried first, so short aliases such as "jogo" or "ore" still match when
        // the whole name normalizes to them.
        String normalizedName = normalize(spiritName);
        SpiritTechniqueEntry direct = byAlias.get(normalizedName);
        if (direct != null) {
            return direct;
        }

        // Fallback when there is no exact key: a name of 5 or more characters finds the longest
        // alias of 5 or more characters that it contains, so a shorter name such as "2" (from
        // "2級呪霊") finds nothing, and neither does a generic name such as "Cursed Spirit" or
        // "Cursed Spirit Grade 1" that only longer aliases contain. On equal length the
        // earlier-registered alias wins. "jogo2" finds nothing, since "jogo" is too short.
        SpiritTechniqueEntry best = null;
        int bestAliasLength = 0;
        for (Map.Entry<String, SpiritTechniqueEntry> candidate : byAlias.entrySet()) {
            String alias = candidate.getKey();
            if (alias.length() < 5) {
                continue;
            }
            if (normalizedName.contains(alias)) {
                if (alias.length() > bestAliasLength) {
                    best = candidate.getValue();
                    bestAliasLength = alias.length();
                }
            }
        }
        return best;
    }

    /**
     * Returns the first candidate that is a key in the map, in the order built by
     * normalizedCandidatesForStrictLookup; no substring matching.
     */
    private static SpiritTechniqueEntry resolveFromMapStrict(Map<String, SpiritTechniqueEntry> byAlias, String spiritName) {
        if (spiritName == null || spiritName.isBlank()) {
            return null;
        }

        for (String normalizedCandidate : normalizedCandidatesForStrictLookup(spiritName)) {
            SpiritTechniqueEntry direct = byAlias.get(normalizedCandidate);
            if (direct != null) {
                return direct;
            }
        }
        return null;
    }

    /**
     * Read-only views of the live tables rather than snapshots, so the observed view shows entries
     * added later.
     */
    public static Map<String, SpiritTechniqueEntry> allSpecialEntriesByAlias() {
        return Collections.unmodifiableMap(SPECIAL_BY_ALIAS);
    }

    public static Map<String, SpiritTechniqueEntry> allExtractionEntriesByAlias() {
        return Collections.unmodifiableMap(EXTRACTION_BY_ALIAS);
    }

    public static Map<String, SpiritTechniqueEntry> allSingleCapEntriesByAlias() {
        return Collections.unmodifiableMap(SINGLE_CAP_BY_ALIAS);
    }

    public static Map<String, SpiritTechniqueEntry> allObservedExtractionEntriesByAlias() {
        return Collections.unmodifiableMap(OBSERVED_EXTRACTION_BY_ALIAS);
    }

    /**
     * Lowercases with Locale.ROOT and keeps only ASCII letters and digits, so "Tamamo-no-Mae
     * Incarnate" becomes "tamamonomaeincarnate". A name made only of other characters, such as
     * kana, becomes "", and every lookup then returns null.
     */
    public static String normalize(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }

        String lower = value.toLowerCase(Locale.ROOT);
        StringBuilder builder = new StringBuilder(lower.length());
        for (int i = 0; i < lower.length(); i++) {
            char ch = lower.charAt(i);
            if ((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * One entry instance goes into all three alias tables and both id tables.
     */
    private static void registerSpecial(String displayName, double techniqueId, String... aliases) {
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(displayName, techniqueId);
        putAliases(SPECIAL_BY_ALIAS, entry, displayName, aliases);
        putAliases(EXTRACTION_BY_ALIAS, entry, displayName, aliases);
        putAliases(SINGLE_CAP_BY_ALIAS, entry, displayName, aliases);
        registerExtractionTechnique(entry, techniqueId);
        registerSingleCapTechnique(entry, techniqueId);
    }

    private static void registerExtractionOnly(String displayName, double techniqueId, String... aliases) {
        registerExtractionOnly(displayName, techniqueId, true, aliases);
    }

    private static void registerSingleCapOnly(String displayName, double techniqueId, String... aliases) {
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(displayName, techniqueId);
        putAliases(SINGLE_CAP_BY_ALIAS, entry, displayName, aliases);
        registerSingleCapTechnique(entry, techniqueId);
    }

    /**
     * The singleCap flag decides whether the entry is also put into the single-cap alias and id
     * tables.
     */
    private static void registerExtractionOnly(String displayName, double techniqueId, boolean singleCap, String... aliases) {
        SpiritTechniqueEntry entry = new SpiritTechniqueEntry(displayName, techniqueId);
        putAliases(EXTRACTION_BY_ALIAS, entry, displayName, aliases);
        registerExtractionTechnique(entry, techniqueId);
        if (singleCap) {
            putAliases(SINGLE_CAP_BY_ALIAS, entry, displayName, aliases);
            registerSingleCapTechnique(entry, techniqueId);
        }
    }

    /**
     * Skips null entries and ids that are not positive or not finite, then stores the entry under
     * Math.round of the id; 605.0 is stored under 605.
     */
    private static void registerExtractionTechnique(SpiritTechniqueEntry entry, double techniqueId) {
        if (entry == null || techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return;
        }
        int rounded = (int) Math.round(techniqueId);
        EXTRACTION_BY_TECHNIQUE.putIfAbsent(rounded, entry);
    }

    private static void registerSingleCapTechnique(SpiritTechniqueEntry entry, double techniqueId) {
        if (entry == null || techniqueId <= 0.0D || Double.isNaN(techniqueId) || Double.isInfinite(techniqueId)) {
            return;
        }
        int rounded = (int) Math.round(techniqueId);
        SINGLE_CAP_BY_TECHNIQUE.putIfAbsent(rounded, entry);
    }

    /**
     * The normalized display name is stored alongside the aliases. put overwrites, so a later
     * registration with a colliding key takes it over.
     */
    private static void putAliases(Map<String, SpiritTechniqueEntry> target, SpiritTechniqueEntry entry, String displayName, String... aliases) {
        target.put(normalize(displayName), entry);
        for (String alias : aliases) {
            target.put(normalize(alias), entry);
        }
    }

    /**
     * Also stores the key without trailing digits, so "mahito2" is stored under "mahito" as well.
     * An all-digit name strips to "" and keeps only its own key.
     */
    private static void putObservedAlias(String alias, SpiritTechniqueEntry entry) {
        String normalizedAlias = normalize(alias);
        if (normalizedAlias.isBlank()) {
            return;
        }
        OBSERVED_EXTRACTION_BY_ALIAS.put(normalizedAlias, entry);
        String stripped = stripTrailingDigits(normalizedAlias);
        if (!stripped.isBlank() && !stripped.equals(normalizedAlias)) {
            OBSERVED_EXTRACTION_BY_ALIAS.put(stripped, entry);
        }
    }

    /**
     * Walks back from the end over ASCII digits: "grade12" becomes "grade" and "123" becomes "".
     */
    private static String stripTrailingDigits(String normalized) {
        if (normalized == null || normalized.isBlank()) {
            return "";
        }
        int end = normalized.length();
        while (end > 0) {
            char ch = normalized.charAt(end - 1);
            if (ch < '0' || ch > '9') {
                break;
            }
            end--;
        }
        return end <= 0 ? "" : normalized.substring(0, end);
    }

    /**
     * Returns the rest after the first prefix that leaves something, otherwise the input
     * unchanged. "cursedspiritgrade1" matches its own prefix with nothing left, so the loop
     * continues, and "cursedspirit" then yields "grade1".
     */
    private static String stripKnownSpiritPrefixes(String normalized) {
        if (normalized == null || normalized.isBlank()) {
            return "";
        }

        for (String prefix : KNOWN_SPIRIT_PREFIXES) {
            if (normalized.startsWith(prefix)) {
                String stripped = normalized.substring(prefix.length());
                if (!stripped.isBlank()) {
                    return stripped;
                }
            }
        }
        return normalized;
    }

    /**
     * Candidates, in order: the full name, without trailing digits, without a known prefix, that
     * without digits, the digit-stripped name without a prefix, and that without digits again.
     * LinkedHashSet drops repeats but keeps first positions. "Cursed Spirit Grade 1 Forest 2"
     * gives "cursedspiritgrade1forest2", "cursedspiritgrade1forest", "forest2" and "forest", and
     * the second is already an extraction key.
     */
    private static Iterable<String> normalizedCandidatesForStrictLookup(String spiritName) {
        Set<String> candidates = new LinkedHashSet<>();
        String normalized = normalize(spiritName);
        addStrictCandidate(candidates, normalized);

        String noTrailingDigits = stripTrailingDigits(normalized);
        addStrictCandidate(candidates, noTrailingDigits);

        String noKnownPrefix = stripKnownSpiritPrefixes(normalized);
        addStrictCandidate(candidates, noKnownPrefix);
        addStrictCandidate(candidates, stripTrailingDigits(noKnownPrefix));

        String noTrailingThenPrefix = stripKnownSpiritPrefixes(noTrailingDigits);
        addStrictCandidate(candidates, noTrailingThenPrefix);
        addStrictCandidate(candidates, stripTrailingDigits(noTrailingThenPrefix));

        return candidates;
    }

    /**
     * Blank candidates are skipped, so the empty string is never used as a lookup key.
     */
    private static void addStrictCandidate(Set<String> target, String candidate) {
        if (target == null || candidate == null || candidate.isBlank()) {
            return;
        }
        target.add(candidate);
    }

    /**
     * Immutable name-and-id pair. Each registration creates one instance, shared by every table it
     * fills.
     */
    public static final class SpiritTechniqueEntry {
        private final String displayName;
        private final double techniqueId;

        public SpiritTechniqueEntry(String displayName, double techniqueId) {
            this.displayName = displayName;
            this.techniqueId = techniqueId;
        }

        public String displayName() {
            return this.displayName;
        }

        public double techniqueId() {
            return this.techniqueId;
        }
    }
}
