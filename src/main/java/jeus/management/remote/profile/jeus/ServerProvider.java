/*
 * Server-side counterpart: each call returns a new security handler. The handler keeps only the
 * profile name and does not read the environment map it is given.
 */
package jeus.management.remote.profile.jeus;

import com.sun.jmx.remote.generic.ProfileProviderException;
import com.sun.jmx.remote.generic.ProfileServer;
import com.sun.jmx.remote.generic.ProfileServerProvider;

import java.util.Map;

import jeus.management.remote.security.JeusSecurityServerHandler;

public class ServerProvider implements ProfileServerProvider {
	public ServerProvider(){
	}
	
	public ProfileServer createProfile(String profileName, Map initMap) throws ProfileProviderException {
		return new JeusSecurityServerHandler(profileName, initMap);
	}
}
