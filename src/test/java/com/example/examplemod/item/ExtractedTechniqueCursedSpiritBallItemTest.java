/*
 * Tests the extracted-technique ball by calling the item's own name and use methods on a stack
 * held in the main hand, then reading the extraction through GetoExtractionState. The spirit name
 * lives in the stack's tag under ITEM_SPIRIT_NAME_KEY. Using the ball resolves that name to a
 * technique id and a display name, arms the extraction and uses up one ball. A name that resolves
 * to nothing is refused. For a player with instabuild set, the stack count is left as it was.
 */
package com.example.examplemod.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TestHost;
import com.example.examplemod.geto.GetoExtractionState;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ExtractedTechniqueCursedSpiritBallItemTest {
    private static final Item BALL = TestHost.BALL;

    /**
     * Passing null writes no spirit name, which is how the unnamed-ball case is built.
     */
    private static ItemStack ball(Player player, String spiritName, int count) {
        ItemStack stack = new ItemStack(BALL, count);
        if (spiritName != null) stack.m_41784_().m_128359_(GetoExtractionState.ITEM_SPIRIT_NAME_KEY, spiritName);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private static InteractionResult use(Player player) {
        return BALL.m_7203_(TestHost.OVERWORLD, player, InteractionHand.MAIN_HAND).m_19089_();
    }

    @Test
    void theNameShowsTheSpiritWhenTheBallHasOne() {
        Player player = TestHost.player();
        // The label is Extracted Technique(<spirit>) with no space before the bracket, and the
        // bare label when no spirit is stored.
        assertEquals("Extracted Technique(Forest)", BALL.m_7626_(ball(player, "Forest", 1)).getString());
        assertEquals("Extracted Technique", BALL.m_7626_(ball(player, null, 1)).getString());
    }

    @Test
    void usingTheBallArmsTheExtractionWithTheIdResolvedFromTheSpiritNameAndUsesItUp() {
        Player player = TestHost.player();
        // A lower-case full alias still resolves: the state records id 604 and the short name
        // Forest, so lookup ignores case and maps the alias to its shorter name.
        ItemStack stack = ball(player, "cursed spirit grade 1 forest", 1);
        assertEquals(InteractionResult.CONSUME, use(player));
        assertTrue(GetoExtractionState.isExtractionActive(player));
        assertEquals(604.0D, GetoExtractionState.extractionTechniqueId(player));
        assertEquals("Forest", GetoExtractionState.extractionSpiritName(player));
        assertEquals(0, stack.m_41613_());
    }

    @Test
    void anInvalidBallIsRefusedAndKept() {
        Player player = TestHost.player();
        // Nobody matches no spirit, so nothing is armed and the ball is not taken.
        ItemStack stack = ball(player, "Nobody", 1);
        assertEquals(InteractionResult.FAIL, use(player));
        assertEquals(1, stack.m_41613_());
        assertFalse(GetoExtractionState.isExtractionActive(player));
        assertTrue(player.shownMessages().contains("This extraction is invalid."));
    }

    @Test
    void aPlayerWithInstabuildKeepsTheBall() {
        Player player = TestHost.player();
        player.m_150110_().f_35937_ = true;
        // The result is CONSUME, yet the count stays 2, so that result alone does not mean a ball
        // was taken.
        ItemStack stack = ball(player, "Forest", 2);
        assertEquals(InteractionResult.CONSUME, use(player));
        assertEquals(2, stack.m_41613_());
    }
}
