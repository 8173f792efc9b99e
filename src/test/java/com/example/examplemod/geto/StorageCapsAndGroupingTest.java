/*
 * Covers what the mod does to the player's spirit storage around the host's Test2 procedure and
 * during a high-grade summon. Test2ProcedureDebugMixin's head and return handlers are called
 * directly with a CallbackInfo, and the slots are then read back through TestHost.storage. At the
 * head, a Jogo held twice is cut to one slot of count 1 while generic grade names stay. At the
 * return, slots with the same grade name are merged with their counts added and renumbered from 1.
 * The summon test places live spirits in the storage level and checks that only the owner's
 * duplicate is pruned.
 */
package com.example.examplemod.geto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;
import com.example.examplemod.mixin.CursedTechniqueGetoProcedureMixin;
import com.example.examplemod.mixin.Test2ProcedureDebugMixin;

import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.ExampleHost;
import standin.MixinRuntime;

class StorageCapsAndGroupingTest {
    /**
     * Its id is jujutsucraft:jogo; the prune test relies on spirits built from it being taken as
     * the stored Jogo.
     */
    private static final EntityType<LivingEntity> JOGO = new EntityType<>(new ResourceLocation("jujutsucraft", "jogo"), LivingEntity::new);

    /**
     * Builds a spirit in the storage level, tags it as a cursed spirit whose OWNER_UUID is
     * owner.m_20149_(), and adds it there, so repeated calls give several live copies for one
     * owner.
     */
    private static LivingEntity liveSpirit(Player owner) {
        LivingEntity spirit = JOGO.m_20615_(TestHost.STORAGE);
        spirit.getPersistentData().m_128379_("CursedSpirit", true);
        spirit.getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
        TestHost.STORAGE.m_7967_(spirit);
        return spirit;
    }

    @Test
    void test2CapsATagHoldingTwoJogoSlotsAtHeadAndKeepsGenericSpiritsApartFromNamedOnes() {
        Player player = TestHost.player();
        CompoundTag data = player.getPersistentData();
        // Jogo is held twice: slot 1 with a count of 2, and slot 2 again under a longer alias.
        ExampleHost.store(data, 1, 4, "Jogo", 2);
        ExampleHost.store(data, 2, 4, "Special Grade Cursed Spirit: Jogo", 1);
        // Longer aliases contain these generic names, yet they are neither Kuchisake-onna nor a special spirit.
        ExampleHost.store(data, 3, 201, "Cursed Spirit Grade 1", 1);
        ExampleHost.store(data, 4, 608, "Cursed Spirit Grade 1 Kuchisake-onna", 1);
        // A plain Cursed Spirit with count 3 shows that generic slots keep their counts; only the
        // Jogo entries are trimmed.
        ExampleHost.store(data, 5, 100, "Cursed Spirit", 3);
        // After the head handler, slot 2 is removed and slots 3, 4 and 5 keep their numbers, so no
        // renumbering happens at the head.
        MixinRuntime.call(Test2ProcedureDebugMixin.class, "getoFix$debugHead", TestHost.OVERWORLD, 0.0D, 0.0D, 0.0D, player,
                new CallbackInfo("execute", true));
        assertEquals(List.of("1:Jogo:1", "3:Cursed Spirit Grade 1:1", "4:Cursed Spirit Grade 1 Kuchisake-onna:1", "5:Cursed Spirit:3"),
                TestHost.storage(data));
    }

    @Test
    void aFlaggedHighGradeSummonPrunesTheOwnersDuplicateLiveSpiritInTheStorageDimension() {
        Player player = TestHost.player();
        JujutsucraftModVariables.PlayerVariables vars = ExampleHost.variables(player);
        vars.PlayerSelectCurseTechnique = 12.0D;
        vars.PlayerSelectCurseTechniqueName = "Jogo";
        ExampleHost.store(player.getPersistentData(), 1, 4, "Jogo", 1);
        player.getPersistentData().m_128347_("skill", 1812.0D);
        LivingEntity first = liveSpirit(player);
        LivingEntity duplicate = liveSpirit(player);
        // A third spirit owned by another player must survive, so pruning only looks at the
        // casting owner's spirits.
        LivingEntity someoneElses = liveSpirit(TestHost.player());

        MixinRuntime.execute(CursedTechniqueGetoProcedureMixin.class,
                () -> CursedTechniqueGetoProcedure.execute(TestHost.OVERWORLD, 0, 0, 0, player), TestHost.OVERWORLD, 0, 0, 0, player);
        // Of the owner's two live Jogos, the one added first stays and the later one is killed.
        assertTrue(first.m_6084_());
        assertFalse(duplicate.m_6084_());
        assertTrue(someoneElses.m_6084_());
        assertFalse(player.getPersistentData().m_128471_("geto_fix_prune_after_high_grade_summon"));
    }

    @Test
    void test2GroupsGrade3SlotsWithTheirCountsSummedAndRenumbersFromOne() {
        Player player = TestHost.player();
        CompoundTag data = player.getPersistentData();
        // Slots 2, 4 and 7 leave gaps, and the Fly Head name carries a § colour code and a suffix;
        // the return handler still merges both Grade 3 slots into slot 1 with 2 + 3 = 5 and moves
        // Hanami to slot 2.
        ExampleHost.store(data, 2, 101, "Cursed Spirit Grade 3", 2);
        ExampleHost.store(data, 4, 14, "Hanami", 1);
        ExampleHost.store(data, 7, 102, "§7Cursed Spirit Grade 3 Fly Head", 3);
        MixinRuntime.call(Test2ProcedureDebugMixin.class, "getoFix$debugReturn", TestHost.OVERWORLD, 0.0D, 0.0D, 0.0D, player,
                new CallbackInfo("execute", false));
        assertEquals(List.of("1:Cursed Spirit Grade 3:5", "2:Hanami:1"), TestHost.storage(data));
    }

    @Test
    void test2GroupsJapaneseGrade2AndSemi2SlotsWithoutTakingThemForASingleCapSpirit() {
        Player player = TestHost.player();
        CompoundTag data = player.getPersistentData();
        // Japanese grade names group the same way: 2級呪霊 and its 蛙 variant merge to 2 + 4 = 6, the
        // two 準2級呪霊 slots give 3 + 2 = 5, and 3級呪霊 keeps its 3. 準2級呪霊 contains 2級呪霊 yet forms its
        // own group.
        ExampleHost.store(data, 1, 103, "2級呪霊", 2);
        ExampleHost.store(data, 2, 104, "2級呪霊 蛙", 4);
        ExampleHost.store(data, 3, 105, "準2級呪霊", 3);
        ExampleHost.store(data, 4, 105, "準2級呪霊", 2);
        ExampleHost.store(data, 5, 101, "3級呪霊", 3);
        MixinRuntime.call(Test2ProcedureDebugMixin.class, "getoFix$debugReturn", TestHost.OVERWORLD, 0.0D, 0.0D, 0.0D, player,
                new CallbackInfo("execute", false));
        assertEquals(List.of("1:2級呪霊:6", "2:準2級呪霊:5", "3:3級呪霊:3"), TestHost.storage(data));
    }
}
