package jeus.ejb.bean.objectbase;

import jeus.jndi.jns.common.DynamicLinkRef;

/**
 * A client stub of a clustered bean: it is told which export of the cluster it is bound to and the
 * link to the other members, so that it can fail over.
 */
public interface JEUSClusterStub {

	/**
	 * Takes the name of the chosen export and the link to the other members.
	 */
	public void __jeus_setCluster(String selectedExportName, DynamicLinkRef linkRef);
}
