package jeus.ejb.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import jeus.jndi.jns.util.JNSSerializer;

/**
 * Carries an EJB stub or client object bound in JNDI: in the JVM that bound it the object itself is
 * handed out, while a copy that travelled (or a caller of another class loader) rebuilds it from
 * its serialized form. The object is serialized only when that form is first needed.
 */
public class IsolatedStubWrapper implements Serializable {
	private static final long serialVersionUID = -8262651209463574310L;

	/**
	 * The object itself; not serialized, so it is null in a copy that travelled.
	 */
	private transient Object stub;

	private byte[] content;

	/**
	 * Serialization is deferred to getContent, so an object that is never sent or reloaded is
	 * never serialized.
	 */
	public IsolatedStubWrapper(Object stub) throws Exception {
		this.stub = stub;
	}

	/**
	 * Returns the wrapped object, or null in a copy that was serialized.
	 */
	public Object getStub() {
		return stub;
	}

	/**
	 * Returns the serialized form of the wrapped object.
	 *
	 * @throws IllegalStateException when the object can't be serialized
	 */
	public synchronized byte[] getContent() {
		// Serialized at most once and cached; in a copy that travelled, stub is null and the
		// carried content is returned.
		if (content == null && stub != null) {
			try {
				content = JNSSerializer.serialize(stub);
			} catch (IOException ex) {
				throw new IllegalStateException("The object " + stub + " cannot be serialized.", ex);
			}
		}
		return content;
	}

	/**
	 * Builds a new copy of the wrapped object from its serialized form, with the classes of the
	 * current context class loader.
	 */
	public Object getReloadedObjectFromContent() throws Exception {
		// Every call builds a fresh copy, so callers never share one reloaded object.
		return JNSSerializer.deserialize(getContent());
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// Fills content before the fields are written; without it a copy would carry neither the
		// object nor its form.
		getContent();
		out.defaultWriteObject();
	}
}
