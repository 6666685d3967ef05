package jeus.scf.net.virtual;

import java.util.Map;

import jeus.net.SocketID;

/**
 * Tells the cluster framework the members there are and where each is reached.
 */
public interface SocketIDProvider {
	/**
	 * The members by name, as a copy.
	 */
	Map<String, SocketID> getCurrentInfos();
}
