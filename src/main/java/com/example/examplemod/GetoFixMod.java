/*
 * Registers the extracted-technique item through a deferred register on the mod bus. It then
 * subscribes this instance on the Forge game bus, so its handlers forward command registration,
 * the end-of-tick player update and the stored-spirit dimension, join and death events to the
 * classes that own that logic. The handlers keep no state of their own.
 */
package com.example.examplemod;

import com.example.examplemod.command.GetoFixBenchCommand;
import com.example.examplemod.geto.GetoExtractionState;
import com.example.examplemod.geto.GetoStoredSpiritPersistenceHooks;
import com.example.examplemod.item.ExtractedTechniqueCursedSpiritBallItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Joins the mod's parts to Forge: the extracted-technique item, the /getofix commands, the
 * extraction's server tick and the stored-spirit health hooks.
 */
@Mod(GetoFixMod.MOD_ID)
public class GetoFixMod {
	/**
	 * Namespace of the item's registry name, as in
	 * geto_fix:extracted_technique_cursed_spirit_ball.
	 */
	public static final String MOD_ID = "geto_fix";
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
	public static final RegistryObject<Item> EXTRACTED_TECHNIQUE_CURSED_SPIRIT_BALL =
			ITEMS.register("extracted_technique_cursed_spirit_ball", ExtractedTechniqueCursedSpiritBallItem::new);

	public GetoFixMod() {
		// The deferred register only fills EXTRACTED_TECHNIQUE_CURSED_SPIRIT_BALL once it is
		// attached to the mod bus here; calling get() on it before registration has run fails.
		ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
		MinecraftForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		GetoFixBenchCommand.register(event.getDispatcher());
	}

	@SubscribeEvent
	public void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// A player tick event fires in both the START and END phases, so filtering to END runs the
		// extraction step once per player tick, after the player's own update.
		if (event.phase == TickEvent.Phase.END) {
			GetoExtractionState.onServerPlayerTick(event.player);
		}
	}

	@SubscribeEvent
	public void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
		GetoStoredSpiritPersistenceHooks.onEntityTravelToDimension(event);
	}

	@SubscribeEvent
	public void onEntityJoinLevel(EntityJoinLevelEvent event) {
		GetoStoredSpiritPersistenceHooks.onEntityJoinLevel(event);
	}

	@SubscribeEvent
	public void onLivingDeath(LivingDeathEvent event) {
		GetoStoredSpiritPersistenceHooks.onLivingDeath(event);
	}
}
