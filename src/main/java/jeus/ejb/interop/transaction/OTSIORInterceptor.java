/*
 * Registers as a CORBA portable IOR interceptor that, when an object's effective policies include
 * the OTS policy type, encodes two short values with the Codec given at construction and adds them
 * to the IOR as tagged components 31 and 32. The IOR is left unchanged when there is no such
 * policy or when the policy lookup raises INV_POLICY. Any failure while building or adding the
 * components is logged and rethrown as CORBA INTERNAL.
 */
package jeus.ejb.interop.transaction;

import jeus.corba.ORBManager;
import jeus.ejb.container.OTSPolicyImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;

import org.omg.CORBA.Any;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_POLICY;
import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;
import org.omg.PortableInterceptor.IORInterceptor;

/**
 * Adds the OTS policy and invocation policy tagged components to the IOR
 * when an OTS policy is in effect.
 */
public class OTSIORInterceptor extends LocalObject implements IORInterceptor {

	/**
	 * Fixed name reported to the ORB through name().
	 */
	private String name = "OTSIORInterceptor";

	/**
	 * Turns each Any into the byte payload of a tagged component; set once by the constructor.
	 */
	private Codec codec = null;

	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.interop.tx");

	public OTSIORInterceptor(Codec codec) {
		this.codec = codec;
	}

	public String name() {
		return name;
	}

	public void destroy() {
	}

	public void establish_components(IORInfo info) {
		/**
		 * check effective policy.
		 * without an OTSPolicy no components are added.
		 */
		try {
			// INV_POLICY from this lookup is caught by the outer handler and ends the method
			// silently.
			OTSPolicyImpl ejbPolicy = (OTSPolicyImpl) info.get_effective_policy(OTSPolicyImpl.OTS_POLICY_TYPE);
			if (ejbPolicy == null) return;

			try {
				short RequiresOrNoInvocationMethod = 3;
				short AssocOptsForCallsInInvocationPolicy = 1;
				Any methodAny = ORBManager.getORB().create_any();
				Any beansAny = ORBManager.getORB().create_any();
				methodAny.insert_short(RequiresOrNoInvocationMethod);
				beansAny.insert_short(AssocOptsForCallsInInvocationPolicy);
				// encode_value writes the value without its TypeCode, so a reader must already
				// know that each component holds a short.
				byte[] methodAny_v = codec.encode_value(methodAny);
				byte[] beansAny_v = codec.encode_value(beansAny);
				TaggedComponent invocationPolicyMethod = new TaggedComponent(
						31, methodAny_v);
				TaggedComponent invocationPolicyBeans = new TaggedComponent(
						32, beansAny_v);
				// Both components are added only after both encodings succeed, so a failed
				// encoding adds neither.
				info.add_ior_component(invocationPolicyMethod);
				info.add_ior_component(invocationPolicyBeans);
			} catch (Throwable t) {
				if (logger.isLoggable(JeusMessage_EJB11._7113_LEVEL)) {
					logger.log(JeusMessage_EJB11._7113_LEVEL, JeusMessage_EJB11._7113, t);
				}
				throw new INTERNAL(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7113));
			}

		} catch (INV_POLICY ex1) {
			// ignore.
		}
	}
}
