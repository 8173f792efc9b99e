/*
 * Finds an entity's level, and whether a level is client side, by trying several member names
 * through reflection and moving to the next name on any failure. Each lookup returns null or false
 * rather than throwing when nothing works. A caller therefore cannot tell a failed lookup from a
 * level that is not client side.
 */
package com.example.examplemod.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Reflection-based access helpers that tolerate both mapped and obfuscated member names.
 */
public final class RuntimeCompat {

    private RuntimeCompat() {
    }

    public static Level getLevel(Entity entity) {
        if (entity == null) {
            return null;
        }

        // getMethod finds public methods, including inherited ones. A result that is not a Level
        // moves on to the next name.
        String[] methodCandidates = new String[]{"level", "m_9236_"};
        for (String methodName : methodCandidates) {
            try {
                Method method = entity.getClass().getMethod(methodName);
                Object value = method.invoke(entity);
                if (value instanceof Level level) {
                    return level;
                }
            } catch (Throwable ignored) {
            }
        }

        String[] fieldCandidates = new String[]{"level", "f_19853_"};
        for (String fieldName : fieldCandidates) {
            // getDeclaredField sees only one class at a time, so each name is searched from the
            // runtime class up through every superclass. setAccessible lets non-public fields be
            // read.
            Class<?> cursor = entity.getClass();
            while (cursor != null) {
                try {
                    Field field = cursor.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    Object value = field.get(entity);
                    if (value instanceof Level level) {
                        return level;
                    }
                } catch (Throwable ignored) {
                }
                cursor = cursor.getSuperclass();
            }
        }

        return null;
    }

    public static boolean isClientSide(Entity entity) {
        return isClientSide(getLevel(entity));
    }

    public static boolean isClientSide(LevelAccessor world) {
        if (world == null) {
            return false;
        }

        String[] methodCandidates = new String[]{"isClientSide", "m_5776_"};
        for (String methodName : methodCandidates) {
            try {
                Method method = world.getClass().getMethod(methodName);
                Object value = method.invoke(world);
                if (value instanceof Boolean flag) {
                    return flag;
                }
            } catch (Throwable ignored) {
            }
        }

        // With static type Level this call selects the Level overload, not this one, so it does
        // not recurse; it retries with the field lookup first.
        if (world instanceof Level level) {
            return isClientSide(level);
        }

        return false;
    }

    public static boolean isClientSide(Level level) {
        if (level == null) {
            return false;
        }

        try {
            // getField finds only a public field and is looked up on Level itself, not on the
            // runtime subclass.
            Field field = Level.class.getField("isClientSide");
            Object value = field.get(level);
            if (value instanceof Boolean flag) {
                return flag;
            }
        } catch (Throwable ignored) {
        }

        String[] methodCandidates = new String[]{"isClientSide", "m_5776_"};
        for (String methodName : methodCandidates) {
            try {
                // The method is looked up on Level.class, yet invoke still dispatches to any
                // override in the level's own class.
                Method method = Level.class.getMethod(methodName);
                Object value = method.invoke(level);
                if (value instanceof Boolean flag) {
                    return flag;
                }
            } catch (Throwable ignored) {
            }
        }

        return false;
    }
}
