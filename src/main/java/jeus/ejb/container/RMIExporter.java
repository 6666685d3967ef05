/*
 * Exports and unexports remote EJB objects for a container, using one of two RMI runtimes chosen
 * by the useJeusRmi flag. Within each runtime it chooses between HTTP client sockets, clustered
 * exports and plain exports on the container's export port. Port, HTTP context and clustering
 * settings are read from the container on every call. unexport picks the runtime by the same flag,
 * so the flag should be set before export and left unchanged until the object is unexported.
 */
package jeus.ejb.container;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.EJBHome;

import jeus.ejb.baseimpl.EJBStatefulSessionObjectBase;
import jeus.ejb.baseimpl.EJBStatelessSessionObjectBase;
import jeus.ejb.baseimpl.RemoteExporter;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.rmi.StubClusterSupport;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.container3.StatefulSessionContainer;
import jeus.rmi.http.HttpClientSocketFactory;

import sun.rmi.transport.LiveRef;

public class RMIExporter implements RemoteExporter {
	private AbstractContainer container;
	private boolean useJeusRmi;

	public RMIExporter(AbstractContainer con) {
		container = con;
	}

	public void setUseJeusRmi(boolean useJeusRmi) {
		this.useJeusRmi = useJeusRmi;
	}

	public int getExportPort() {
		return container.exportPort;
	}

	public boolean isHttpInvocation() {
		return container.isHttpInvocation;
	}

	public boolean useJeusRmi() {
		return useJeusRmi;
	}

	public boolean isClustered() {
		return container.isClustered();
	}

	public String getHttpContext() {
		return container.httpContext;
	}

	public int getHttpPort() {
		return container.httpPort;
	}

	public Remote export(Remote obj, String ejbOrHomeId)
			throws RemoteException {
		int exportPort = getExportPort();
		boolean isHttpInvocation = isHttpInvocation();
		Remote stub;

		if (!useJeusRmi()) {
			if (isHttpInvocation) {
				RMIClientSocketFactory csf = new HttpClientSocketFactory(
						getHttpContext(), getHttpPort());
				stub = UnicastRemoteObject.exportObject(obj, exportPort, csf,
						RMISocketFactory.getDefaultSocketFactory());
			} else {

				// With the standard runtime, a clustered container whose useDlr() is false exports
				// through a JeusUnicastServerRef carrying the EJB or home id, the stateful marker
				// and the application index; any other case uses a plain UnicastRemoteObject
				// export.
				if (container.isClustered() && !container.useDlr()) {
					JeusUnicastServerRef fServerRef = new JeusUnicastServerRef(
							exportPort);

					LiveRef fLiveRef = fServerRef.getLiveRef();

					// set liveref to the container
					// then set the ejb id to fServerRef
					if (ejbOrHomeId.length() == 0) {
						ejbOrHomeId = container.getEJBId();
						container.setLiveRef(fLiveRef);
					} else {
						container.setHomeLiveRef(fLiveRef);
					}
					fServerRef.setEJBId(ejbOrHomeId);

					if (container instanceof StatefulSessionContainer) {
						fServerRef.setIsStateful(true);
					}

					String version = container.getModuleDeployer()
							.getApplicationIndex();
					// The version is attached only when the module deployer reports an application
					// index.
					if (version != null) {
						fServerRef.setVersion(version);
					}

					stub = fServerRef.exportObject(obj, null, false);
				} else {
					stub = UnicastRemoteObject.exportObject(obj, exportPort);
				}
			}
		} else {
			boolean isClustered = isClustered();
			int clusterType = -1;

			// this is used only if isClustered is true
			// 0: home, 1: stateless, 2: stateful, 3: entity
			if ((obj instanceof EJBHome) || (obj instanceof BusinessHome)) {
				clusterType = StubClusterSupport.HOME_CLUSTER;
			} else if (obj instanceof EJBStatelessSessionObjectBase) {
				clusterType = StubClusterSupport.STATELESS_CLUSTER;
			} else if (obj instanceof EJBStatefulSessionObjectBase) {
				clusterType = StubClusterSupport.STATEFUL_CLUSTER;
			} else if (obj instanceof EJBEntityObjectImpl) {
				clusterType = StubClusterSupport.ENTITY_CLUSTER;
			} else { // for debug
				assert false : "should be never reached";
			}

			// export service...
			if (isHttpInvocation) {
				RMIClientSocketFactory csf = new HttpClientSocketFactory(
						getHttpContext(), getHttpPort());
				// Non-clustered exports use the overloads without clusterType.
				if (!isClustered) {
					stub = jeus.rmi.spec.server.UnicastRemoteObject
							.exportObject(
									obj,
									exportPort,
									csf,
									jeus.rmi.spec.server.RMISocketFactory
											.getDefaultSocketFactory());
				} else {
					stub = jeus.rmi.spec.server.UnicastRemoteObject
							.exportObject(
									obj,
									exportPort,
									csf,
									jeus.rmi.spec.server.RMISocketFactory
											.getDefaultSocketFactory(),
									clusterType);
				}
			} else {
				if (!isClustered) {
					stub = jeus.rmi.spec.server.UnicastRemoteObject
							.exportObject(obj, exportPort);
				} else {
					stub = jeus.rmi.spec.server.UnicastRemoteObject
							.exportObject(obj, exportPort, clusterType);
				}
			}
		}
		return stub;
	}

	public void unexport(Remote obj, boolean force)
			throws NoSuchObjectException {
		if (useJeusRmi) {
			jeus.rmi.spec.server.UnicastRemoteObject.unexportObject(obj, force);
		} else {
			UnicastRemoteObject.unexportObject(obj, force);
		}
	}

	/**
	 * Delegates with an empty id, so in the clustered standard-runtime path the object is
	 * registered as the bean object rather than a home.
	 */
	public Remote export(Remote obj) throws RemoteException {
		return export(obj, "");
	}
}
