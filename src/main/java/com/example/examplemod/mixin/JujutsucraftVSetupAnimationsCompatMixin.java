/*
 * Wraps the animation factory registration made during jujutsucraftv client setup, so that a
 * failure is logged as a warning and setup continues. The holder and the factory arrive as Object
 * through @Coerce, so this class needs none of the animation library's types at compile time. The
 * real method is found and invoked through reflection each time the call is made.
 */
package com.example.examplemod.mixin;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

@Pseudo
@Mixin(targets = "net.mcreator.jujutsucraftv.procedures.SetupAnimationsProcedure", remap = false)
public class JujutsucraftVSetupAnimationsCompatMixin {
    private static final Logger LOGGER = LogUtils.getLogger();

    // JJCV may fail while registering an animation factory
    // (e.g. against player-animation-lib). Prevent startup hard-crash by
    // tolerating a failed registration.
    @Redirect(method = "onClientSetup(Lnet/minecraftforge/fml/event/lifecycle/FMLClientSetupEvent;)V", at = @At(value = "INVOKE", target = "Ldev/kosmx/playerAnim/minecraftApi/PlayerAnimationFactory$FactoryHolder;registerFactory(Lnet/minecraft/resources/ResourceLocation;ILdev/kosmx/playerAnim/minecraftApi/PlayerAnimationFactory;)V"), require = 0)
    private static void getoFix$guardJjcvAnimationFactoryRegistration(@Coerce Object holder, ResourceLocation id,
            int priority, @Coerce Object factory) {
        try {
            // The factory type is resolved by name here, so if that library class is absent the
            // ClassNotFoundException is caught below like any other failure.
            Class<?> factoryType = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory");
            // getMethod looks up a public method on the holder's runtime class with exactly these
            // parameter types. A signature mismatch throws NoSuchMethodException rather than
            // reaching some other overload.
            Method registerFactory = holder.getClass().getMethod("registerFactory",
                    ResourceLocation.class, int.class, factoryType);
            registerFactory.invoke(holder, id, priority, factory);
        } catch (Throwable throwable) {
            LOGGER.warn("[GetoFix] Skipping jujutsucraftv animation factory registration to avoid startup crash: {}",
                    throwable.toString());
        }
    }
}
