/*
 * Creates servants for recovery coordinator objects on demand: the POA calls incarnate with an
 * object id, and that id becomes a new RecoveryCoordinatorImpl, while etherealize does no cleanup.
 */
package jeus.transaction.ots;

import jeus.transaction.ots.impl.RecoveryCoordinatorImpl;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivator;

public class RecoveryCoordinatorServantActivator extends LocalObject 
	implements ServantActivator {

	private ORB orb = null;

	public RecoveryCoordinatorServantActivator(ORB orb) {
		this.orb = orb;
	}

	/**
	 * Builds a new servant for each object id the POA activates, using only that id.
	 */
	public Servant incarnate(byte[] oid, POA adapter) throws ForwardRequest {
		return new RecoveryCoordinatorImpl(oid);
	}

	public void etherealize(byte[] oid, POA adapter, Servant servant, 
		boolean cleanup_in_progress, boolean remaining_activations) {
		// nothing to do
	}
}
