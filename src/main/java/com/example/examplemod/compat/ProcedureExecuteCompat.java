/*
 * Calls a static method named execute on a class loaded by name, passing a world, three
 * coordinates and an entity. The five-argument form is tried first, then a six-argument form that
 * also receives a new empty HashMap. Loading and lookup failures become false. An exception thrown
 * inside the called method comes back out of invoke wrapped in a RuntimeException.
 */
package com.example.examplemod.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class ProcedureExecuteCompat {
    private ProcedureExecuteCompat() {
    }

    /**
     * Returns false for a blank name, an unloadable class, or when neither execute signature can
     * be called. An error thrown by the procedure is rethrown.
     */
    public static boolean invoke(String procedureClassName,
                                 LevelAccessor world,
                                 double x,
                                 double y,
                                 double z,
                                 Entity entity) {
        if (procedureClassName == null || procedureClassName.isBlank()) {
            return false;
        }

        Class<?> procedureClass = resolveClass(procedureClassName);
        if (procedureClass == null) {
            return false;
        }

        // The five-argument form is tried first, and the HashMap form only if it cannot be called.
        // An error thrown by the procedure itself is passed on, as from a direct call.
        if (invokeNoMapSignature(procedureClass, world, x, y, z, entity)) {
            return true;
        }
        return invokeHashMapSignature(procedureClass, world, x, y, z, entity);
    }

    /**
     * Class.forName also initializes the class, and any Throwable from loading or static
     * initialization becomes null.
     */
    private static Class<?> resolveClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean invokeNoMapSignature(Class<?> procedureClass,
                                                LevelAccessor world,
                                                double x,
                                                double y,
                                                double z,
                                                Entity entity) {
        try {
            // getDeclaredMethod sees only methods declared on this exact class, not inherited
            // ones. The parameter types must match exactly, e.g. primitive double, not Double.
            Method method = procedureClass.getDeclaredMethod(
                    "execute",
                    LevelAccessor.class,
                    double.class,
                    double.class,
                    double.class,
                    Entity.class
            );
            method.setAccessible(true);
            // A null receiver needs a static method. An instance method fails here and is treated
            // like a missing one, so the method returns false.
            method.invoke(null, world, x, y, z, entity);
            return true;
        } catch (InvocationTargetException thrown) {
            // This throw comes from a catch clause, so the Throwable catch below does not see it
            // and it leaves the method. Its cause is the procedure's own exception.
            throw new RuntimeException(thrown.getCause());
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean invokeHashMapSignature(Class<?> procedureClass,
                                                  LevelAccessor world,
                                                  double x,
                                                  double y,
                                                  double z,
                                                  Entity entity) {
        try {
            Method method = procedureClass.getDeclaredMethod(
                    "execute",
                    LevelAccessor.class,
                    double.class,
                    double.class,
                    double.class,
                    Entity.class,
                    HashMap.class
            );
            method.setAccessible(true);
            // A fresh empty map is made for each call, so nothing the procedure puts in it reaches
            // the caller or later calls.
            HashMap<String, Object> dependencies = new HashMap<>();
            method.invoke(null, world, x, y, z, entity, dependencies);
            return true;
        } catch (InvocationTargetException thrown) {
            throw new RuntimeException(thrown.getCause());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
