/*
 * Creates a new client-side security handler for each requested profile, passing it the profile
 * name and the connection environment map.
 */
package jeus.management.remote.profile.jeus;

import com.sun.jmx.remote.generic.ProfileClient;
import com.sun.jmx.remote.generic.ProfileClientProvider;
import com.sun.jmx.remote.generic.ProfileProviderException;

import java.util.Map;

import jeus.management.remote.security.JeusSecurityClientHandler;

public class ClientProvider implements ProfileClientProvider {
	public ClientProvider() {
	}
	
	public ProfileClient createProfile(String profileName, Map initMap) throws ProfileProviderException {
		return new JeusSecurityClientHandler(profileName, initMap);
	}
}
