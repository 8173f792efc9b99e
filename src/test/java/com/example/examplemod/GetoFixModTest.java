/*
 * Checks the mod's wiring end to end through TestHost's static setup: the item is in the Forge
 * registry under geto_fix, the debug command answers, and the player tick reaches the extraction.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.item.ExtractedTechniqueCursedSpiritBallItem;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.ExampleHost;

class GetoFixModTest {
    @Test
    void constructingTheModRegistersTheItemTheCommandsAndTheExtractionTick() {
        assertInstanceOf(ExtractedTechniqueCursedSpiritBallItem.class,
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("geto_fix", "extracted_technique_cursed_spirit_ball")));

        Player player = TestHost.player();
        CommandSourceStack source = new CommandSourceStack(player, TestHost.OVERWORLD, 0);
        // Brigadier returns the command's result, here 1, which shows the /getofix tree was
        // registered.
        assertEquals(1, TestHost.DISPATCHER.execute("getofix debug status", source));

        GetoExtractionState.activateExtraction(player, 604.0D, "Forest");
        ExampleHost.variables(player).SecondTechnique = true;
        // Four ticks at skill 60405 and a fifth at 0: the same four-tick cast that
        // GetoExtractionStateTest shows is long enough to consume the extraction.
        for (int tick = 0; tick < 5; tick++) {
            player.getPersistentData().m_128347_("skill", tick < 4 ? 60405.0D : 0.0D);
            ExampleHost.tick(player);
        }
        assertFalse(GetoExtractionState.isExtractionActive(player));
        assertTrue(player.shownMessages().contains("Extracted technique consumed."));
    }
}
