/*
 * Static fields initialise in text order: the server and levels first, then the static block, and
 * only then BALL. The static block constructs the mod and posts RegisterCommandsEvent so
 * DISPATCHER receives the commands. Any test touching TestHost triggers this once per JVM, and the
 * helpers make players and read storage and logs.
 */
package com.example.examplemod;

import com.example.examplemod.geto.GetoStorageAccess;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * The host around the tests: one server, the mod constructed once as Forge would, and its commands
 * registered.
 */
public final class TestHost {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final ServerLevel OVERWORLD = new ServerLevel(SERVER, dimension("minecraft", "overworld"));
    /**
     * Shared by the STORAGE level and by tests that need the key itself.
     */
    public static final ResourceKey<Level> STORAGE_KEY = dimension("jujutsucraft", "cursed_spirit_manipulation_dimension");
    public static final ServerLevel STORAGE = new ServerLevel(SERVER, STORAGE_KEY);
    public static final Level CLIENT = new Level(true, dimension("minecraft", "overworld"), null);
    public static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();

    static {
        // The instance is not kept: its constructor has already attached the item register and
        // subscribed itself to the event bus.
        new GetoFixMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    /**
     * Must stay below the static block; if it were declared above it, get() would run before the
     * mod had registered the item.
     */
    public static final Item BALL = GetoFixMod.EXTRACTED_TECHNIQUE_CURSED_SPIRIT_BALL.get();

    private TestHost() {
    }

    public static ResourceKey<Level> dimension(String namespace, String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(namespace, path));
    }

    public static Player player(Level level) {
        // A random UUID makes each player distinct, while the name stays Geto, which is why the
        // logs read player=Geto.
        Player player = new Player(level, new GameProfile(UUID.randomUUID(), "Geto"));
        level.m_7967_(player);
        return player;
    }

    public static Player player() {
        return player(OVERWORLD);
    }

    /** The stored spirit names, slot by slot, as "slot:name:count". */
    public static List<String> storage(CompoundTag data) {
        List<String> slots = new ArrayList<>();
        for (GetoStorageAccess.StoredSpiritSlot slot : GetoStorageAccess.readStoredSpirits(data)) {
            // Count is truncated to int: Jogo in slot 1 with count 1.0 gives 1:Jogo:1.
            slots.add(slot.slot() + ":" + slot.spiritName() + ":" + (int) slot.friendNum());
        }
        return slots;
    }

    /** What the mod logged while the action ran (slf4j-simple writes to the current System.err). */
    public static String log(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before toString reads it.
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            // Restored in finally so a failing action doesn't leave later tests writing into this
            // buffer.
            System.setErr(original);
        }
        return captured.toString();
    }
}
