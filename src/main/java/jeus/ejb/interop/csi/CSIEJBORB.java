package jeus.ejb.interop.csi;

import com.sun.corba.ee.impl.orb.ORBImpl;

/**
 * The ORB class the server names for EJB interoperability over IIOP. It is the ORB library's own
 * ORB; the transaction components of the exported beans are added by the IOR interceptor that
 * reads the POA's OTSPolicyImpl.
 */
public class CSIEJBORB extends ORBImpl {

	/**
	 * Public no-argument constructor, so the ORB can be created from its class name.
	 */
	public CSIEJBORB() {
		super();
	}
}
