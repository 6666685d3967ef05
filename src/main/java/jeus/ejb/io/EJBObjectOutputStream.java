/*
 * Object stream that swaps JNDI contexts and IndirectlySerializable objects for serializable
 * factory objects as the graph is written, and writes every other object unchanged.
 */
package jeus.ejb.io;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.naming.Context;

import jeus.ejb.EJBLoggers;
import jeus.util.logging.JeusLogger;

public class EJBObjectOutputStream extends ObjectOutputStream {

	protected static JeusLogger logger = EJBLoggers.logger;

	public EJBObjectOutputStream(OutputStream out) throws java.io.IOException {
		super(out);
		// Without this call the stream never invokes replaceObject.
		enableReplaceObject(true);
	}

	/**
	 * Context is tested first, so an object that is both a Context and IndirectlySerializable is
	 * written as a SerializableJNDIContext.
	 */
	protected Object replaceObject(Object obj) throws IOException {
		Object result;
		if (obj instanceof Context) {
			result = new SerializableJNDIContext((Context) obj);
		} else if (obj instanceof IndirectlySerializable) {
			result = ((IndirectlySerializable) obj).getSerializableObjectFactory();
		} else if (obj instanceof Serializable) {
			result = obj;
		} else {
			result = obj;
		}
		return result;
	}
}
