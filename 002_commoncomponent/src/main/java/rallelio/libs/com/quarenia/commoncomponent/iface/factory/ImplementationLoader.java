package rallelio.libs.com.quarenia.commoncomponent.iface.factory;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import rallelio.libs.com.quarenia.commoncomponent.util.CommonUtilProperties;

/**
 * Builds the implementation whose class name a property gives, for the factories of this package.
 */
class ImplementationLoader {

	/**
	 * Reads the class name under key (defaultClass when the key or the properties are missing) and
	 * returns null when there is no name. The class is loaded through the thread-context class
	 * loader, else Class.forName, must implement iface, and is built with its public (Properties)
	 * constructor when it has one, else with its public no-arg constructor. Any failure becomes an
	 * Exception that names the class and keeps the cause.
	 */
	static <T> T create(Properties pro, String key, String defaultClass, Class<T> iface) throws Exception {
		String className = CommonUtilProperties.getPropertyAsString(pro, key, defaultClass);
		if (className == null) {
			return null;
		}
		try {
			Class<?> impl;
			try {
				impl = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				impl = Class.forName(className);
			}
			if (!iface.isAssignableFrom(impl)) {
				throw new ClassCastException(className + " no implementa " + iface.getName());
			}
			try {
				return iface.cast(impl.getConstructor(Properties.class).newInstance(pro));
			} catch (NoSuchMethodException e) {
				return iface.cast(impl.getConstructor().newInstance());
			}
		} catch (Exception | LinkageError e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			throw new Exception("Error instanciando la clase " + className + ": " + cause, cause);
		}
	}
}
