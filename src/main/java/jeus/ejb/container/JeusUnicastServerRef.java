package jeus.ejb.container;

import java.rmi.server.RemoteRef;

import sun.rmi.server.UnicastServerRef;

/**
 * Server reference of a bean exported by standard RMI in a cluster without DLR: the stubs it makes
 * carry a ClusterableUnicastRef, which knows the EJB and picks and fails over between the servers
 * of the cluster.
 */
public class JeusUnicastServerRef extends UnicastServerRef {
	private static final long serialVersionUID = -2310548921305577716L;

	private String ejbId;
	private boolean isStateful;
	private String version;

	public JeusUnicastServerRef(int port) {
		super(port);
	}

	public void setEJBId(String ejbId) {
		this.ejbId = ejbId;
	}

	public void setIsStateful(boolean isStateful) {
		this.isStateful = isStateful;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	protected RemoteRef getClientRef() {
		// Reads the fields when the stub is made, so set them before the object is exported.
		return new ClusterableUnicastRef(ref, ejbId, isStateful, version);
	}
}
