// The example: plays the host's part (server, player, Forge's mod loading and events, the host mod's
// procedures and the Mixin runtime's calls) around the mod, and prints what the player is shown and
// what storage holds at the end. Run with: mvn -B -q compile exec:java
package standin;

import com.example.examplemod.GetoFixMod;
import com.example.examplemod.geto.GetoStorageAccess;
import com.example.examplemod.mixin.CursedTechniqueGetoProcedureMixin;
import com.example.examplemod.mixin.OTechniqueNameProcedureMixin;
import com.example.examplemod.mixin.PlayerTickSecondTechniqueProcedureMixin;
import com.example.examplemod.mixin.SkillUzumakiProcedureDebugMixin;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueGetoProcedure;
import net.mcreator.jujutsucraft.procedures.OTechniqueNameProcedure;
import net.mcreator.jujutsucraft.procedures.PlayerTickSecondTechniqueProcedure;
import net.mcreator.jujutsucraft.procedures.SkillUzumakiProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

public final class ExampleHost {
	private ExampleHost() {
	}

	public static void main(String[] args) {
		MinecraftServer server = new MinecraftServer();
		ServerLevel overworld = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld")));
		Player player = new Player(overworld, new GameProfile(UUID.randomUUID(), "Geto"));
		overworld.m_7967_(player);
		JujutsucraftModVariables.PlayerVariables vars = variables(player);

		// Forge constructs the mod, then the server registers its commands.
		new GetoFixMod();
		CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
		// Posted once by hand here; a real server posts this event itself while it starts.
		MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
		CommandSourceStack source = new CommandSourceStack(player, overworld, 2);
		dispatcher.execute("getofix debug on", source);
		dispatcher.execute("getofix bench", source);
		source.successes().forEach(line -> System.out.println("command: " + line));

		// An extracted-technique ball tagged with a spirit name, used, then one cast on it.
		Item ball = GetoFixMod.EXTRACTED_TECHNIQUE_CURSED_SPIRIT_BALL.get();
		ItemStack stack = new ItemStack(ball, 1);
		stack.m_41784_().m_128359_("geto_fix_item_spirit_name", "Forest");
		player.m_21008_(InteractionHand.MAIN_HAND, stack);
		ball.m_7203_(overworld, player, InteractionHand.MAIN_HAND);
		vars.SecondTechnique = true;
		CompoundTag data = player.getPersistentData();
		for (int tick = 0; tick < 8; tick++) {
			data.m_128347_("skill", tick < 6 ? 60405 : 0);
			tick(player);
		}

		// A sneak-cast Maximum: Uzumaki with Jogo selected, while Hanami and two Grade 3 spirits are
		// stored too.
		store(data, 1, 4, "Jogo", 1);
		store(data, 2, 14, "Hanami", 1);
		store(data, 3, 101, "Cursed Spirit Grade 3", 3);
		store(data, 4, 102, "Cursed Spirit Grade 3 Fly Head", 2);
		vars.SecondTechnique = false;
		vars.PlayerSelectCurseTechnique = 12;
		vars.PlayerSelectCurseTechniqueName = "Jogo";
		player.m_20260_(true);
		data.m_128347_("skill", 1811);
		MixinRuntime.execute(CursedTechniqueGetoProcedureMixin.class,
				() -> CursedTechniqueGetoProcedure.execute(overworld, 0, 64, 0, player), overworld, 0, 64, 0, player);
		System.out.println("HUD technique: " + MixinRuntime.returnName(OTechniqueNameProcedureMixin.class,
				"getoFix$overrideUzumakiName", player, OTechniqueNameProcedure.execute(player)));
		MixinRuntime.execute(SkillUzumakiProcedureDebugMixin.class,
				() -> SkillUzumakiProcedure.execute(overworld, 0, 64, 0, player), overworld, 0, 64, 0, player);
		player.m_20260_(false);
		tick(player);

		player.shownMessages().forEach(line -> System.out.println("shown: " + line));
		for (GetoStorageAccess.StoredSpiritSlot slot : GetoStorageAccess.readStoredSpirits(data)) {
			System.out.println("storage slot " + slot.slot() + ": " + slot.spiritName() + " x" + slot.friendNum());
		}
	}

	/** One server tick of the player, inside Forge's tick events: the host's second-technique tick. */
	public static void tick(Player player) {
		player.f_19797_++;
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
		MixinRuntime.execute(PlayerTickSecondTechniqueProcedureMixin.class, "getoFix$overrideSecondTechniqueTickDuringExtraction", null,
				() -> PlayerTickSecondTechniqueProcedure.execute(player.m_9236_(), 0, 64, 0, player), player.m_9236_(), 0, 64, 0, player);
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
	}

	public static void store(CompoundTag data, int slot, double value, String name, double count) {
		data.m_128347_(GetoStorageAccess.storageKey(slot), value);
		data.m_128359_(GetoStorageAccess.nameKey(slot), name);
		data.m_128347_(GetoStorageAccess.numKey(slot), count);
	}

	public static JujutsucraftModVariables.PlayerVariables variables(Player player) {
		JujutsucraftModVariables.PlayerVariables[] vars = new JujutsucraftModVariables.PlayerVariables[1];
		player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(value -> vars[0] = value);
		return vars[0];
	}
}
