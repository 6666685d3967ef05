package jeus.ejb.client;

import java.io.IOException;
import java.io.Serializable;

import javax.ejb.EJBException;

import jeus.ejb.io.IOUtils;

/**
 * Copies objects that pass between a caller and a callee of the same JVM whose class loaders are
 * isolated from each other, so that each side sees the classes of its own loader.
 */
public class ClassReloader {

	private ClassReloader() {
	}

	/**
	 * Whether the two loaders give different classes for the interface, so that objects must be
	 * copied between them.
	 *
	 * @throws ClassNotFoundException when either loader can't load the interface
	 */
	public static boolean isIsolatedClassloadingMode(ClassLoader classLoaderOfCaller, ClassLoader classLoaderOfCallee,
			String interfaceName) throws ClassNotFoundException {
		// One loader gives one set of classes, so no copy is needed and nothing is loaded.
		if (classLoaderOfCaller == classLoaderOfCallee) {
			return false;
		}
		Class<?> callerClass = Class.forName(interfaceName, false, classLoaderOfCaller);
		Class<?> calleeClass = Class.forName(interfaceName, false, classLoaderOfCallee);
		// Classes of the same name from different loaders are distinct; loaders that share a
		// parent holding the interface return one class, and nothing is copied.
		return callerClass != calleeClass;
	}

	/**
	 * Whether the object of a call of the interface can be copied by serialization: null and
	 * serializable objects can.
	 *
	 * @throws EJBException when the object can't be passed by value
	 */
	public static boolean checkObjectSerialization(String interfaceName, Object obj) {
		// Null passes, since there is nothing to copy.
		if (obj == null || obj instanceof Serializable) {
			return true;
		}
		throw new EJBException("An object of " + obj.getClass().getName() + " used in a call of " + interfaceName
				+ " is not serializable, so it cannot be passed by value.");
	}

	/**
	 * Copies the object by serialization, resolving its classes with the given loader.
	 */
	public static Object reloadObject(ClassLoader loader, Object obj) throws IOException, ClassNotFoundException {
		if (obj == null) {
			return null;
		}
		// A round trip through bytes: the copy's classes come from loader, and changes to the copy
		// never reach the original.
		return IOUtils.deserialize(loader, IOUtils.serialize(obj));
	}
}
