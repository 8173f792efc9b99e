/*
 * Redirects two call sites inside the block helper of the jujutsucraftv item registry so that each
 * one returns id.m_135815_(). @Pseudo lets the mixin apply to a target class that is not on the
 * compile classpath. require = 0 on each redirect means a call site that is not found is skipped
 * without failing the mixin.
 */
package com.example.examplemod.mixin;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucraftv.init.JujutsucraftvModItems", remap = false)
public class JujutsucraftVModItemsCompatMixin {

    // JJCV's registration helper may call `getPath` on environments
    // where that API
    // is not available. Fallback to `m_135815_` so class init can continue.
    @Redirect(method = "block(Lnet/minecraftforge/registries/RegistryObject;)Lnet/minecraftforge/registries/RegistryObject;", at = @At(value = "INVOKE", target = "Lnet/minecraft/resources/ResourceLocation;m_135815_()Ljava/lang/String;"), require = 0)
    private static String getoFix$usePathWhenJjcvCallsMissingMethod(ResourceLocation id) {
        return id.m_135815_();
    }

    /**
     * This redirect matches calls written against getPath. Because the class sets remap = false,
     * the descriptor is matched exactly as written.
     */
    @Redirect(method = "block(Lnet/minecraftforge/registries/RegistryObject;)Lnet/minecraftforge/registries/RegistryObject;", at = @At(value = "INVOKE", target = "Lnet/minecraft/resources/ResourceLocation;getPath()Ljava/lang/String;"), require = 0)
    private static String getoFix$usePathWhenJjcvCallsMappedMethod(ResourceLocation id) {
        return id.m_135815_();
    }
}
