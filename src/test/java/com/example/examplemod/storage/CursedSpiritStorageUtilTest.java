/*
 * Calls CursedSpiritStorageUtil's write hooks by hand right after each put, so the test controls
 * when they run and which keys they see. The first test writes a second Jogo slot key by key and
 * checks that the hooks drop it and hold slot 1's count at 1. The second shows that writes to
 * unrelated keys, a backup list and a zero count leave the storage as it was.
 */
package com.example.examplemod.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.examplemod.TestHost;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

import standin.ExampleHost;

/** The write hooks, called after each write as CompoundTagMixin does. */
class CursedSpiritStorageUtilTest {
    private static void putDouble(CompoundTag tag, String key, double value) {
        tag.m_128347_(key, value);
        CursedSpiritStorageUtil.onPutDouble(tag, key, value);
    }

    private static void putString(CompoundTag tag, String key, String value) {
        tag.m_128359_(key, value);
        CursedSpiritStorageUtil.onPutString(tag, key, value);
    }

    @Test
    void aSecondJogoWrittenTheWayTheHostWritesLeavesOneJogoWithCountOne() {
        CompoundTag data = new CompoundTag();
        ExampleHost.store(data, 1, 4, "Jogo", 1);
        // Id, then name, then count follows the order the host uses to write a slot; once all
        // three are in, slot 2 must be gone.
        putDouble(data, "data_cursed_spirit_manipulation2", 4);
        putString(data, "data_cursed_spirit_manipulation2_name", "Jogo");
        putDouble(data, "data_cursed_spirit_manipulation2_num", 1);
        assertEquals(List.of("1:Jogo:1"), TestHost.storage(data));

        // Raising slot 1's count to 3 is cut back to 1, so Jogo stays at one.
        putDouble(data, "data_cursed_spirit_manipulation1_num", 3);
        assertEquals(List.of("1:Jogo:1"), TestHost.storage(data));
    }

    @Test
    void writesToOtherKeysAndClearsChangeNothing() {
        CompoundTag data = new CompoundTag();
        ExampleHost.store(data, 1, 4, "Jogo", 1);
        ExampleHost.store(data, 2, 4, "Jogo", 1);
        putDouble(data, "skill", 1815);
        putString(data, "data_cursed_spirit_manipulation_owner", "Geto");
        data.m_128365_("geto_fix_single_special_backup", new ListTag());
        CursedSpiritStorageUtil.onPutTag(data, "geto_fix_single_special_backup", new ListTag());
        // A count of 0 on slot 2 is kept even though Jogo there duplicates slot 1, so a zero-count
        // write does not trigger the removal.
        putDouble(data, "data_cursed_spirit_manipulation2_num", 0);
        assertEquals(List.of("1:Jogo:1", "2:Jogo:0"), TestHost.storage(data));
    }
}
