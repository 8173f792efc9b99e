/*
 * A single-special cast moves through the entity's persistent NBT. beginSingleSpecialUzumaki
 * copies every other stored slot into a backup list, clears those slots, raises an active flag and
 * writes skill 1815. onUzumakiCastHead and onUzumakiCastReturn bracket each cast with a separate
 * cast-active flag; once skill leaves the Uzumaki values, the return hook writes the backup back
 * and drops both flags. abortSingleSpecialCast ends a single special early,
 * clearResidualUzumakiInput resets the input flags, and the two preview methods only build display
 * names.
 */
package com.example.examplemod.geto;

import com.example.examplemod.compat.RuntimeCompat;
import com.example.examplemod.debug.GetoProcedureDebugTracer;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

/**
 * The sneak-cast single special Maximum: Uzumaki. While it runs, every stored spirit but the
 * selected special one is set aside, so the Uzumaki uses that one alone; the others are put back
 * when the cast ends.
 */
public final class GetoUzumakiHooks {
    private static final String TRACE_SOURCE = "GetoUzumakiHooks";
    /**
     * Raised by beginSingleSpecialUzumaki and removed only by endSingleSpecial; while it is set, a
     * second begin is refused.
     */
    private static final String SINGLE_SPECIAL_ACTIVE_KEY = "geto_fix_single_special_active";
    /**
     * List of compound entries holding slot, value, name and count, one per spirit set aside;
     * readBackup reads back the same four keys.
     */
    private static final String SINGLE_SPECIAL_BACKUP_KEY = "geto_fix_single_special_backup";
    /**
     * Open from the first head call until the return call that sees skill leave the Uzumaki
     * values, for regular and single-special casts alike.
     */
    private static final String UZUMAKI_CAST_ACTIVE_KEY = "geto_fix_uzumaki_cast_active";
    static final double UZUMAKI_SKILL = 1815.0D;
    /**
     * NBT type id of a compound tag, so reading the backup list yields compound entries.
     */
    private static final int COMPOUND_TAG_TYPE = 10;

    private GetoUzumakiHooks() {
    }

    /**
     * Server side, players only, and never while a single special is already active. Returns true
     * once the cast is set up, so the caller cancels the original.
     */
    public static boolean beginSingleSpecialUzumaki(LevelAccessor world, double x, double y, double z, Entity entity) {
        // A null world is not treated as client side and passes this check.
        if (!(entity instanceof Player) || (world != null && world.m_5776_()) || isSingleSpecialCastActive(entity)) {
            return false;
        }
        // One-element array so the capability lambda can write the name; it stays empty when the
        // capability is absent or the name is null.
        String[] selectedNameRef = new String[] { "" };
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            selectedNameRef[0] = vars.PlayerSelectCurseTechniqueName == null ? "" : vars.PlayerSelectCurseTechniqueName;
        });
        // A null entry means the selected name is not a special technique, so false is returned
        // and nothing is changed.
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry special = GetoSpecialTechniqueRegistry.resolveSpecial(selectedNameRef[0]);
        if (special == null) {
            return false;
        }

        CompoundTag data = entity.getPersistentData();
        List<GetoStorageAccess.StoredSpiritSlot> slots = GetoStorageAccess.readStoredSpirits(data);
        GetoStorageAccess.StoredSpiritSlot chosen = null;
        // Entries are compared by identity and the first matching slot wins. With Jogo in slots 1
        // and 3 and Hanami in slot 2, slot 1 is kept and slots 2 and 3 are set aside, so the cast
        // sees one Jogo.
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            if (GetoSpecialTechniqueRegistry.resolveSpecial(slot.spiritName()) == special) {
                chosen = slot;
                break;
            }
        }
        if (chosen == null) {
            GetoProcedureDebugTracer.trace(TRACE_SOURCE, "CAST_FAIL", world, entity,
                    "spirit=" + special.displayName() + ", reason=not_stored");
            return false;
        }

        // Traced before storage is touched, so the storage debugger's diff shows only the spirit
        // the cast uses.
        GetoProcedureDebugTracer.trace(TRACE_SOURCE, "SINGLE_SPECIAL_BEGIN", world, entity,
                "spirit=" + special.displayName() + ", slot=" + chosen.slot());
        ListTag backup = new ListTag();
        // The chosen slot is matched by slot number, so another slot holding the same spirit is
        // still set aside.
        for (GetoStorageAccess.StoredSpiritSlot slot : slots) {
            if (slot.slot() == chosen.slot()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("slot", slot.slot());
            entry.m_128347_("value", slot.yData());
            entry.m_128359_("name", slot.spiritName());
            entry.m_128347_("count", slot.friendNum());
            backup.add(entry);
            GetoStorageAccess.clearSlot(data, slot.slot());
        }
        // Backup and flag are written before skill is set, so by the time the cast hooks see skill
        // 1815 the restore data is already in place.
        data.m_128365_(SINGLE_SPECIAL_BACKUP_KEY, backup);
        data.m_128379_(SINGLE_SPECIAL_ACTIVE_KEY, true);
        GetoExtractionState.markSingleSpiritUzumaki(entity, special.displayName());
        data.m_128347_("skill", UZUMAKI_SKILL);
        return true;
    }

    public static void executeRegularUzumaki(LevelAccessor world, double x, double y, double z, Entity entity) {
        SkillUzumakiProcedure.execute(world, x, y, z, entity);
    }

    /**
     * The first call of a cast opens it. A single special's BEGIN trace has opened it already.
     */
    public static void onUzumakiCastHead(LevelAccessor world, Entity entity, boolean mini) {
        if (entity == null || (world != null && world.m_5776_())) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        // A repeated head call inside an open cast changes nothing, so a nested or repeated
        // procedure call doesn't restart the context.
        if (data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)) {
            return;
        }
        data.m_128379_(UZUMAKI_CAST_ACTIVE_KEY, true);
        if (!isSingleSpecialCastActive(entity)) {
            GetoProcedureDebugTracer.trace(TRACE_SOURCE, "CAST_CONTEXT_START", world, entity, "mini=" + mini);
        }
    }

    /**
     * The cast goes on while skill is still 1815 or 1816. Once it isn't, the set-aside spirits of a
     * single special are put back and the cast is closed.
     */
    public static void onUzumakiCastReturn(LevelAccessor world, Entity entity, boolean mini) {
        if (entity == null || (world != null && world.m_5776_())) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(UZUMAKI_CAST_ACTIVE_KEY)) {
            return;
        }
        double skill = data.m_128459_("skill");
        // While skill still holds an Uzumaki value the cast stays open. A return that sees 1815
        // does nothing; a later one that sees 0 restores the backup and closes the cast.
        if (GetoExtractionState.isUzumakiSkill(skill)) {
            return;
        }
        if (isSingleSpecialCastActive(entity)) {
            endSingleSpecial(data, true);
        }
        data.m_128473_(UZUMAKI_CAST_ACTIVE_KEY);
        GetoProcedureDebugTracer.trace(TRACE_SOURCE, "CAST_CONTEXT_END", world, entity, "mini=" + mini);
    }

    /**
     * No-op unless a single special is active. With restoreStorage false the backup is dropped and
     * the set-aside spirits stay cleared. Either way the cast-active flag is removed, so a later
     * return call ends nothing and traces no CAST_CONTEXT_END.
     */
    public static void abortSingleSpecialCast(Entity entity, boolean restoreStorage) {
        if (!isSingleSpecialCastActive(entity)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        endSingleSpecial(data, restoreStorage);
        data.m_128473_(UZUMAKI_CAST_ACTIVE_KEY);
        GetoProcedureDebugTracer.trace(TRACE_SOURCE, "SINGLE_SPECIAL_ABORT", RuntimeCompat.getLevel(entity), entity,
                "restoreStorage=" + restoreStorage);
    }

    public static boolean isSingleSpecialCastActive(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(SINGLE_SPECIAL_ACTIVE_KEY);
    }

    /**
     * Cancelling the override also ends a leftover single special, with its spirits put back.
     */
    public static void clearResidualUzumakiInput(Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128379_("PRESS_Z", false);
        data.m_128379_("uzumaki", false);
        data.m_128379_("use_uzumaki", false);
        GetoExtractionState.cancelUzumakiOverride(entity, false);
    }

    /**
     * Runs on the client too, where stored slots aren't known, so only the selected name is read.
     */
    public static String previewSneakSingleSpecialUzumakiName(Entity entity, String currentName) {
        // Non-players and entities that fail the m_6144_ check get null, meaning no preview name.
        if (!(entity instanceof Player) || !entity.m_6144_()) {
            return null;
        }
        GetoSpecialTechniqueRegistry.SpiritTechniqueEntry special = GetoSpecialTechniqueRegistry.resolveSpecial(currentName);
        // For a selected name resolving to an entry displayed as Jogo, the result is Maximum:
        // Uzumaki(Jogo).
        return special == null ? null : "Maximum: Uzumaki(" + special.displayName() + ")";
    }

    public static String previewSneakRiffRaffUzumakiName(Entity entity, String currentName) {
        if (!(entity instanceof Player) || !entity.m_6144_() || !GetoExtractionState.isRiffRaffUzumakiOverride(entity)) {
            return null;
        }
        return "Maximum: Uzumaki(Riff-Raff)";
    }

    private static void endSingleSpecial(CompoundTag data, boolean restoreStorage) {
        if (restoreStorage) {
            // The backup is read here, before its key is removed below; after removal it could no
            // longer be restored.
            GetoStorageAccess.restoreSlots(data, readBackup(data));
        }
        data.m_128473_(SINGLE_SPECIAL_BACKUP_KEY);
        data.m_128473_(SINGLE_SPECIAL_ACTIVE_KEY);
    }

    private static List<GetoStorageAccess.StoredSpiritSlot> readBackup(CompoundTag data) {
        List<GetoStorageAccess.StoredSpiritSlot> backup = new ArrayList<>();
        // A missing key gives an empty list, so readBackup then returns an empty list.
        ListTag entries = data.m_128437_(SINGLE_SPECIAL_BACKUP_KEY, COMPOUND_TAG_TYPE);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.m_128728_(i);
            backup.add(new GetoStorageAccess.StoredSpiritSlot(entry.m_128451_("slot"), entry.m_128459_("value"),
                    entry.m_128461_("name"), entry.m_128459_("count")));
        }
        return backup;
    }
}
