/*
 * A mixin that forwards every finished putDouble, putString and put call on any CompoundTag to the
 * matching CursedSpiritStorageUtil hook, passing the tag, key and value. Because the hooks run at
 * TAIL, they see the tag with the new entry already stored.
 */
package com.example.examplemod.mixin;

import com.example.examplemod.storage.CursedSpiritStorageUtil;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CompoundTag.class)
public class CompoundTagMixin {
	@Inject(method = "putDouble", at = @At("TAIL"))
	private void getoFix$onPutDouble(String key, double value, CallbackInfo ci) {
		CursedSpiritStorageUtil.onPutDouble((CompoundTag) (Object) this, key, value);
	}

	@Inject(method = "putString", at = @At("TAIL"))
	private void getoFix$onPutString(String key, String value, CallbackInfo ci) {
		CursedSpiritStorageUtil.onPutString((CompoundTag) (Object) this, key, value);
	}

	/**
	 * The put method returns a Tag, so this hook needs a CallbackInfoReturnable instead of a plain
	 * CallbackInfo.
	 */
	@Inject(method = "put", at = @At("TAIL"))
	private void getoFix$onPutTag(String key, Tag value, CallbackInfoReturnable<Tag> cir) {
		CursedSpiritStorageUtil.onPutTag((CompoundTag) (Object) this, key, value);
	}
}
