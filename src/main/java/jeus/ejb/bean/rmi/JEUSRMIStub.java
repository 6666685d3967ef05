/*
 * Stub base on the jeus.rmi.spec remote stub that holds a StubClusterSupport and forwards cluster
 * changes to it.
 */
package jeus.ejb.bean.rmi;

import jeus.ejb.bean.objectbase.JEUSClusterStub;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.rmi.spec.server.RemoteRef;
import jeus.rmi.spec.server.RemoteStub;

public abstract class JEUSRMIStub extends RemoteStub implements JEUSClusterStub {

	private static final long serialVersionUID = -5496854709822437366L;

	protected StubClusterSupport clusterSupport;
	
	public JEUSRMIStub(RemoteRef ref) {
		super(ref);
	}
	
	public JEUSRMIStub() {
		
	}
	
	public StubClusterSupport getClusterSupport() {
	    return clusterSupport;
	}

    public void __setClusterSupport(StubClusterSupport clusterSupport) {
        this.clusterSupport = clusterSupport;
    }

    /**
     * Needs __setClusterSupport to have been called first; with no support set this throws
     * NullPointerException.
     */
    public void __jeus_setCluster(String selectedExportName, DynamicLinkRef linkRef) {
        clusterSupport.__jeus_setCluster(selectedExportName, linkRef);
    }
	
}
