/*
 * Exercises the single-spirit Uzumaki cast of Geto's technique by running host procedures through
 * MixinRuntime with the mod's mixins attached, then reading the player's stored spirit slots. Each
 * test starts from geto(), which fills four slots, sets the selected curse name and skill, and
 * sets sneaking. A cast with a stored special selected lists only that spirit's slot, the Uzumaki
 * procedure then spends it and restores the rest, and an abort restores every slot. After each of
 * these ends, assertNoCastLeft requires all three geto_fix cast keys to be gone from the
 * persistent data.
 */
package com.example.examplemod.geto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;
import com.example.examplemod.mixin.CursedTechniqueGetoProcedureMixin;
import com.example.examplemod.mixin.OTechniqueNameProcedureMixin;
import com.example.examplemod.mixin.SkillUzumakiProcedureDebugMixin;

import java.util.List;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import standin.ExampleHost;
import standin.MixinRuntime;

class GetoUzumakiHooksTest {
    /**
     * Storage as TestHost.storage lists it, slot:name:count, right after geto(); tests compare
     * against it or a sublist of it to show which slots were set aside and which came back.
     */
    private static final List<String> FULL_STORAGE = List.of("1:Jogo:1", "2:Hanami:1", "3:Cursed Spirit Grade 3:3", "4:Cursed Spirit Grade 3:2");

    /** A sneaking player at skill 1811 with Jogo, Hanami and two Grade 3 slots stored. */
    private static Player geto(String selected) {
        Player player = TestHost.player();
        CompoundTag data = player.getPersistentData();
        ExampleHost.store(data, 1, 4, "Jogo", 1);
        ExampleHost.store(data, 2, 14, "Hanami", 1);
        ExampleHost.store(data, 3, 101, "Cursed Spirit Grade 3", 3);
        ExampleHost.store(data, 4, 102, "Cursed Spirit Grade 3", 2);
        ExampleHost.variables(player).PlayerSelectCurseTechniqueName = selected;
        player.m_20260_(true);
        data.m_128347_("skill", 1811.0D);
        return player;
    }

    private static boolean castGeto(Player player) {
        return MixinRuntime.execute(CursedTechniqueGetoProcedureMixin.class,
                () -> CursedTechniqueGetoProcedure.execute(TestHost.OVERWORLD, 0, 0, 0, player), TestHost.OVERWORLD, 0, 0, 0, player);
    }

    /**
     * Each test expects none of these three keys once a cast has fired, been aborted or never
     * begun, so no cast state leaks into the next cast.
     */
    private static void assertNoCastLeft(CompoundTag data) {
        assertFalse(data.m_128441_("geto_fix_single_special_active"));
        assertFalse(data.m_128441_("geto_fix_single_special_backup"));
        assertFalse(data.m_128441_("geto_fix_uzumaki_cast_active"));
    }

    @Test
    void aSneakCastWithASpecialSelectedFiresUzumakiWithThatSpiritAloneAndKeepsTheOthers() {
        Player player = geto("Jogo");
        CompoundTag data = player.getPersistentData();

        assertFalse(castGeto(player));
        // While the cast is pending only slot 1 is listed; slots 2 to 4 have been taken out of the
        // visible storage.
        assertEquals(List.of("1:Jogo:1"), TestHost.storage(data));
        // The name handler is given the host procedure's own result and must still return the
        // Uzumaki label naming the selected Jogo.
        assertEquals("Maximum: Uzumaki(Jogo)", MixinRuntime.returnName(OTechniqueNameProcedureMixin.class,
                "getoFix$overrideUzumakiName", player, OTechniqueNameProcedure.execute(player)));

        assertTrue(MixinRuntime.execute(SkillUzumakiProcedureDebugMixin.class,
                () -> SkillUzumakiProcedure.execute(TestHost.OVERWORLD, 0, 0, 0, player), TestHost.OVERWORLD, 0, 0, 0, player));
        // After Uzumaki fires, Jogo is gone and slots 2 to 4 are back with their numbers and
        // counts unchanged, so only the selected spirit is spent.
        assertEquals(FULL_STORAGE.subList(1, 4), TestHost.storage(data));
        assertNoCastLeft(data);
    }

    @Test
    void aNonSpecialSelectionOrASpecialThatIsNotStoredBeginsNothing() {
        Player grade3 = geto("Cursed Spirit Grade 3");
        // A Grade 3 name is not a special, so the cast leaves the full storage in place.
        assertTrue(castGeto(grade3));
        assertEquals(FULL_STORAGE, TestHost.storage(grade3.getPersistentData()));

        Player mahito = geto("Mahito");
        // Mahito counts as a special here but has no slot in storage, so this cast also begins
        // nothing.
        assertTrue(castGeto(mahito));
        assertEquals(FULL_STORAGE, TestHost.storage(mahito.getPersistentData()));
        assertNoCastLeft(mahito.getPersistentData());
    }

    @Test
    void anAbortPutsEverySetAsideSpiritBack() {
        Player player = geto("Hanami");
        castGeto(player);
        assertEquals(List.of("2:Hanami:1"), TestHost.storage(player.getPersistentData()));
        // Aborting while only Hanami's slot is listed must put slots 1, 3 and 4 back in their
        // original places.
        GetoExtractionState.cancelUzumakiOverride(player, false);
        assertEquals(FULL_STORAGE, TestHost.storage(player.getPersistentData()));
        assertNoCastLeft(player.getPersistentData());
    }

    @Test
    void residualUzumakiInputAtSkillZeroIsClearedAndTheCastCancelled() {
        Player player = geto("Jogo");
        CompoundTag data = player.getPersistentData();
        // With skill at 0 and PRESS_Z still set, the cast must clear the key and cancel, leaving
        // storage untouched even though Jogo is selected.
        data.m_128347_("skill", 0.0D);
        data.m_128379_("PRESS_Z", true);
        assertFalse(castGeto(player));
        assertFalse(data.m_128471_("PRESS_Z"));
        assertEquals(FULL_STORAGE, TestHost.storage(data));
    }

    @Test
    void theFallbackMessageIsDroppedWhileSneakingAndShownOtherwise() {
        Player player = geto("Jogo");
        // While sneaking, the redirect swallows the fallback message; once sneaking stops, the
        // same call shows it.
        sendFallback(player);
        assertTrue(player.shownMessages().isEmpty());
        player.m_20260_(false);
        sendFallback(player);
        assertEquals(List.of("Work in progress"), player.shownMessages());
    }

    private static void sendFallback(Player player) {
        // Arguments follow the handler's order: the player the message goes to, the message,
        // false, then the procedure's world, x, y, z and entity.
        MixinRuntime.call(CursedTechniqueGetoProcedureMixin.class, "getoFix$redirectWipFallbackMessage",
                player, Component.m_237113_("Work in progress"), false, TestHost.OVERWORLD, 0.0D, 0.0D, 0.0D, player);
    }
}
