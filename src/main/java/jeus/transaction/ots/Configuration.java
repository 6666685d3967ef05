package jeus.transaction.ots;

import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

/**
 * The ORB and POAs that the OTS interoperation objects (coordinators, resources, recovery
 * coordinators) live in; ServerORBManager sets them up.
 */
public final class Configuration {
	/**
	 * Volatile, so an ORB set on one thread is seen by others without locking.
	 */
	private static volatile ORB orb;
	private static final ConcurrentHashMap<String, POA> poas = new ConcurrentHashMap<String, POA>();

	public static final String COORDINATOR_POA = "OTSCoordinatorPOA";
	public static final String RECOVERY_POA = "OTSrecoveryPOA";

	private Configuration() {
	}

	public static void setORB(ORB o) {
		orb = o;
	}

	public static ORB getORB() {
		return orb;
	}

	/**
	 * A later POA set under the same name replaces the earlier one.
	 */
	public static void setPOA(String name, POA poa) {
		poas.put(name, poa);
	}

	public static POA getPOA(String name) {
		return poas.get(name);
	}

	/**
	 * The implementation specific data of the propagation contexts this server sends: empty.
	 */
	public static Any getImplementationSpecificData() {
		// Falls back to the ORB.init() singleton before an ORB is set. A freshly created Any holds
		// no value.
		ORB o = orb != null ? orb : ORB.init();
		return o.create_any();
	}
}
