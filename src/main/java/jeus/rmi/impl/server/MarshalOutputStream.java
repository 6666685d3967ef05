/*
 * Sends RMI call data so that exported remote objects go out as their stubs and each class
 * descriptor carries a location annotation written by writeLocation.
 */
package jeus.rmi.impl.server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.security.AccessController;
import java.security.PrivilegedAction;

import jeus.rmi.impl.transport.ObjectTable;
import jeus.rmi.impl.transport.Target;
import jeus.rmi.impl.transport.tcp.TCPConnectionFactory;
import jeus.rmi.spec.server.RMIClassLoader;
import jeus.rmi.spec.server.RemoteStub;

final public class MarshalOutputStream extends ObjectOutputStream {
	public MarshalOutputStream(OutputStream out) throws IOException {
		this(out, 1);
	}

	public MarshalOutputStream(OutputStream out, int protocolVersion) throws IOException {
		super(out);
		useProtocolVersion(protocolVersion);

		// Object replacement is switched on inside a privileged block because enabling it needs a
		// permission when a security manager is installed.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				MarshalOutputStream.this.enableReplaceObject(true);
				return null;
			}
		});
	}

	protected final Object replaceObject(Object obj) throws IOException {
		// Only remote objects that are not already stubs and have a Target are replaced;
		// everything else is written unchanged.
		if (obj instanceof Remote && !(obj instanceof RemoteStub)) {
			Target target = ObjectTable.getTarget((Remote) obj);

			if (target != null) {
				obj = target.getStub();
			}
		}
		return obj;
	}

	@Override
	protected final void annotateClass(Class cl) throws IOException {
		writeLocation(TCPConnectionFactory.ignoreClassAnnotation ? null : RMIClassLoader.getClassAnnotation(cl));
	}

	@Override
	protected final void annotateProxyClass(Class cl) throws IOException {
		annotateClass(TCPConnectionFactory.ignoreClassAnnotation ? null : cl);
	}

	/**
	 * Writes byte 0 for no location, or byte 1 followed by the location in modified UTF-8.
	 */
	protected final void writeLocation(String location) throws IOException {
		if (location == null) {
			writeByte(0);
		} else {
			writeByte(1);
			writeUTF(location);
		}
	}
}
