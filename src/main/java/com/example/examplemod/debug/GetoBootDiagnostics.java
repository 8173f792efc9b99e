/*
 * Logs one-time boot diagnostics for the mixin plugin: the package it loads, each mixin apply
 * decision, and the first hit of each critical hook. Each public method builds a dedup key and a
 * message and passes both to emitOnce. emitOnce logs at info level only the first time that key
 * enters the shared concurrent set. The set is never cleared, so each key logs at most once for
 * the life of the process.
 */
package com.example.examplemod.debug;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public final class GetoBootDiagnostics {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds the keys already logged. It is a concurrent key set, so its add is atomic when several
     * threads report at once.
     */
    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

    private GetoBootDiagnostics() {
    }

    public static void onMixinPluginLoad(String mixinPackage) {
        emitOnce("pluginLoad|" + mixinPackage, "[GetoBoot] MixinPlugin loaded package=" + quote(mixinPackage));
    }

    public static void onMixinDecision(String mixinClassName, String targetClassName, boolean apply, boolean optional) {
        String key = "mixinDecision|" + mixinClassName + "|" + targetClassName + "|" + apply + "|" + optional;
        emitOnce(
                key,
                "[GetoBoot] MixinDecision mixin=" + quote(mixinClassName)
                        + " target=" + quote(targetClassName)
                        + " apply=" + apply
                        + " optional=" + optional
        );
    }

    public static void onCriticalHookHit(String hookId, Entity entity) {
        String suffix = "";
        if (entity instanceof Player player) {
            suffix = " player=" + quote(player.m_36316_().getName());
        } else if (entity != null) {
            suffix = " entity=" + quote(entity.m_6095_().m_147048_());
        }
        // The key holds only hookId, so the player or entity suffix comes from the first hit
        // alone, and later hits from other entities are never logged.
        emitOnce("hookHit|" + hookId, "[GetoBoot] HookActive hook=" + quote(hookId) + suffix);
    }

    private static void emitOnce(String key, String message) {
        // add returns false when the key is already present, so only one of several racing callers
        // logs.
        if (!SEEN.add(key)) {
            return;
        }
        LOGGER.info(message);
    }

    /**
     * Null becomes an empty quoted string, and inner double quotes become single quotes, so a"b
     * prints as "a'b".
     */
    private static String quote(String value) {
        if (value == null) {
            return "\"\"";
        }
        return "\"" + value.replace("\"", "'") + "\"";
    }
}
