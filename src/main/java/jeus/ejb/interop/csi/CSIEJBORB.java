package jeus.ejb.interop.csi;

import com.sun.corba.ee.impl.orb.ORBImpl;

/**
 * The ORB class the server names for EJB interoperability over IIOP. It is the ORB library's own
 * ORB; the CSIv2 and transaction components of the exported beans are added by the IOR
 * interceptors that read the POA policies (EJBCSIPolicyImpl, OTSPolicyImpl).
 */
public class CSIEJBORB extends ORBImpl {

	public CSIEJBORB() {
		super();
	}
}
