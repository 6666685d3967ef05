package jeus.transaction.ots;

import java.nio.charset.StandardCharsets;

import jeus.transaction.GTID;
import jeus.transaction.ots.impl.CoordinatorImpl;
import jeus.transaction.ots.impl.ResourceImpl;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantActivator;

/**
 * Incarnates the OTS coordinators and resources of the coordinator POA from their object ids:
 * 'C' followed by a GTID, or 'R' followed by the key of a cached resource.
 */
public class CoordinatorResourceServantActivator extends LocalObject implements ServantActivator {
	private ORB orb;

	public CoordinatorResourceServantActivator(ORB orb) {
		this.orb = orb;
	}

	public Servant incarnate(byte[] oid, POA adapter) throws ForwardRequest {
		// An id of one byte or less has no key and gets OBJECT_NOT_EXIST.
		if (oid.length > 1) {
			byte[] rest = new byte[oid.length - 1];
			System.arraycopy(oid, 1, rest, 0, rest.length);
			// 'C' must match CoordinatorImpl.COORDINATOR_OID.
			if (oid[0] == 'C')
				return new CoordinatorImpl(new GTID(rest));
			if (oid[0] == 'R') {
				// The key is read as US-ASCII. A key with no cached resource gets
				// OBJECT_NOT_EXIST.
				ResourceImpl rsc = ResourceImpl.getCachedResourceByKey(new String(rest, StandardCharsets.US_ASCII));
				if (rsc != null)
					return rsc;
			}
		}
		throw new OBJECT_NOT_EXIST();
	}

	public void etherealize(byte[] oid, POA adapter, Servant servant, boolean cleanup_in_progress,
			boolean remaining_activations) {
		// nothing to do
	}
}
