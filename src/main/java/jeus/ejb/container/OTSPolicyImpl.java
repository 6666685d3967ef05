package jeus.ejb.container;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

/**
 * The OTS policy (policy type 56) added to the POA of every bean exported over IIOP, so that
 * OTSIORInterceptor adds the transaction components to its references.
 */
public class OTSPolicyImpl extends LocalObject implements Policy {
	private static final long serialVersionUID = -1684018254196230537L;

	/**
	 * CosTransactions::OTS_POLICY_TYPE.
	 */
	public static final int OTS_POLICY_TYPE = 56;

	public int policy_type() {
		return OTS_POLICY_TYPE;
	}

	public Policy copy() {
		// The policy holds no state, so a copy is a fresh instance.
		return new OTSPolicyImpl();
	}

	/**
	 * Nothing to release.
	 */
	public void destroy() {
	}
}
