package jeus.ejb.interop.csi;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;

/**
 * POA policy that marks the POA of a bean as using the CSIv2 settings registered for it under the
 * POA name.
 */
public class EJBCSIPolicyImpl extends LocalObject implements Policy {
	private static final long serialVersionUID = 4409135870734011920L;

	public static final int POLICY_TYPE = 0x4A455553;

	private final String poaName;

	public EJBCSIPolicyImpl(String poaName) {
		this.poaName = poaName;
	}

	public int policy_type() {
		return POLICY_TYPE;
	}

	/**
	 * A copy keeps the POA name, the policy's only state.
	 */
	public Policy copy() {
		return new EJBCSIPolicyImpl(poaName);
	}

	/**
	 * The policy holds no resources, so there is nothing to release.
	 */
	public void destroy() {
	}
}
