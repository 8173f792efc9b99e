// Stand-in for the Mixin runtime, which does not run here: calls the handler methods that
// geto_fix.mixins.json lists, with the arguments and callback info that the merged target method
// would hand them.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class MixinRuntime {
	private MixinRuntime() {
	}

	/** Calls one handler of a mixin class and gives what it returns. */
	public static Object call(Class<?> mixin, String handler, Object... args) {
		for (Method method : mixin.getDeclaredMethods()) {
			if (method.getName().equals(handler) && method.getParameterCount() == args.length) {
				try {
					method.setAccessible(true);
					return method.invoke(null, args);
				} catch (InvocationTargetException exception) {
					throw new IllegalStateException(exception.getCause());
				} catch (IllegalAccessException exception) {
					throw new IllegalStateException(exception);
				}
			}
		}
		throw new IllegalArgumentException(mixin.getSimpleName() + " has no handler " + handler);
	}

	/**
	 * A procedure with its mixin's HEAD and RETURN injections (getoFix$debugHead and
	 * getoFix$debugReturn): the body and RETURN are skipped when HEAD cancels. Returns whether the
	 * body ran.
	 */
	public static boolean execute(Class<?> mixin, Runnable body, LevelAccessor world, double x, double y, double z, Entity entity) {
		return execute(mixin, "getoFix$debugHead", "getoFix$debugReturn", body, world, x, y, z, entity);
	}

	/** The same with the handlers named; a null RETURN handler means the mixin has none. */
	public static boolean execute(Class<?> mixin, String headHandler, String returnHandler, Runnable body,
			LevelAccessor world, double x, double y, double z, Entity entity) {
		CallbackInfo head = new CallbackInfo("execute", true);
		call(mixin, headHandler, world, x, y, z, entity, head);
		if (head.isCancelled()) return false;
		body.run();
		if (returnHandler != null) call(mixin, returnHandler, world, x, y, z, entity, new CallbackInfo("execute", false));
		return true;
	}

	/** A name procedure's return value after its mixin's RETURN handler has seen it. */
	public static String returnName(Class<?> mixin, String handler, Entity entity, String original) {
		CallbackInfoReturnable<String> callback = new CallbackInfoReturnable<>("execute", true, original);
		call(mixin, handler, entity, callback);
		return callback.getReturnValue();
	}
}
