package jeus.ejb.interop;

import jeus.ejb.interop.transaction.OTSIORInterceptor;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

/**
 * The ORB initializer that the server names for EJB interoperability over IIOP: it registers the
 * IOR interceptor that adds the transaction components to the references of the exported beans.
 */
public class EJBORBInitializer extends LocalObject implements ORBInitializer {
	private static final long serialVersionUID = -3024695874063284162L;

	/**
	 * Nothing has to be registered before the ORB's own initialization.
	 */
	public void pre_init(ORBInitInfo info) {
	}

	public void post_init(ORBInitInfo info) {
		try {
			// CDR encapsulation at version 1.2, the encoding of the codec that writes the IOR
			// components.
			Encoding encoding = new Encoding(ENCODING_CDR_ENCAPS.value, (byte) 1, (byte) 2);
			info.add_ior_interceptor(new OTSIORInterceptor(info.codec_factory().create_codec(encoding)));
		} catch (Exception ex) {
			// INITIALIZE is the CORBA exception for a failed ORB initializer. The cause survives
			// only as text in the message.
			throw new org.omg.CORBA.INITIALIZE("Registering the OTS IOR interceptor failed: " + ex);
		}
	}
}
