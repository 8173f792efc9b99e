/*
 * Drives the stored-spirit health hooks only by posting Forge events on MinecraftForge.EVENT_BUS,
 * so the hooks must already be listening there, and then reads the spirit's health and persistent
 * NBT. A travel event toward TestHost.STORAGE_KEY stamps a health ratio and a tick, a later join
 * event heals from that stamp, and a death event leaves the ratio at 0. The spirit helper builds
 * an entity flagged CursedSpirit with an OWNER_UUID string; the second test shows that an empty
 * owner, or travel to any other dimension key, gets no stamp.
 */
package com.example.examplemod.geto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.example.examplemod.TestHost;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.Test;

/** Stored spirit health, through the events Forge posts. */
class GetoStoredSpiritPersistenceHooksTest {
    /**
     * Keys the hooks write into the spirit's persistent data; the test reads and rewrites them
     * directly, so they must match the hooks' own strings.
     */
    private static final String RATIO = "geto_fix_stored_health_ratio";
    private static final String STORED_AT = "geto_fix_stored_at_tick";

    private static LivingEntity spirit(String owner) {
        LivingEntity spirit = EntityType.f_20529_.m_20615_(TestHost.OVERWORLD);
        spirit.getPersistentData().m_128379_("CursedSpirit", true);
        spirit.getPersistentData().m_128359_("OWNER_UUID", owner);
        spirit.m_21153_(5.0F);
        return spirit;
    }

    @Test
    void storingStampsTheHealthRatioRejoiningHealsByTheTimePassedAndDeathStampsZero() {
        LivingEntity spirit = spirit("owner");
        CompoundTag data = spirit.getPersistentData();
        MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(spirit, TestHost.STORAGE_KEY));
        // With the starting value of 5, a ratio of 0.25 fits a maximum health of 20.
        assertEquals(0.25F, data.m_128457_(RATIO));

        // 1200 ticks (one minute) in storage heal half of the max health.
        data.m_128356_(STORED_AT, data.m_128454_(STORED_AT) - 1200L);
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(spirit, TestHost.OVERWORLD));
        assertEquals(15.0F, spirit.m_21223_(), 0.1F);

        // Damage taken outside storage stays when the chunk reloads later.
        spirit.m_21153_(4.0F);
        // A second join must not heal again from the same stamp, so the 4 set just before it is
        // kept.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(spirit, TestHost.OVERWORLD));
        assertEquals(4.0F, spirit.m_21223_(), 0.1F);

        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(spirit));
        assertEquals(0.0F, data.m_128457_(RATIO));
    }

    @Test
    void aSpiritWithoutOwnerOrTravellingElsewhereIsNotStamped() {
        // An empty owner string is enough to skip the stamp, even when the travel goes to the
        // storage dimension.
        LivingEntity unowned = spirit("");
        MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(unowned, TestHost.STORAGE_KEY));
        assertFalse(unowned.getPersistentData().m_128441_(RATIO));

        LivingEntity owned = spirit("owner");
        // Travel toward any key other than STORAGE_KEY, here the key taken from the overworld
        // level, stamps nothing.
        MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(owned, TestHost.OVERWORLD.m_46472_()));
        assertFalse(owned.getPersistentData().m_128441_(RATIO));
    }
}
