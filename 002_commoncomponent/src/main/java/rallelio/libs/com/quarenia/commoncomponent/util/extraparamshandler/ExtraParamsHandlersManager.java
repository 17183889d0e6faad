package rallelio.libs.com.quarenia.commoncomponent.util.extraparamshandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExtraParamsHandlersManager {

	/**
	 * Keyed by thread name, so threads sharing a name share one handler. Synchronized, as
	 * several threads set and get their handlers at once.
	 */
	private static Map handlers = Collections.synchronizedMap(new HashMap());

	/**
	 * Setea el manejador de parámetros extra para el thread desde el que se
	 * invoca al metodo.
	 */
	public static void setExtraParamsHandler(ExtraParamsHandlerIface extraParamsHandler) {
		handlers.put(Thread.currentThread().getName(), extraParamsHandler);
	}

	/**
	 * Devuelve el manejador correspondiente al thread desde el que se invoca
	 * al metodo.
	 */
	public static ExtraParamsHandlerIface getExtraParamsHandler() {
		// Null when no handler was set under the current thread's name.
		return (ExtraParamsHandlerIface)handlers.get(Thread.currentThread().getName());
	}

}
