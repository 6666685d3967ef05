/*
 * Map key pairing a HostInfo with a login Subject, giving one entry per host and identity; either
 * field may be null.
 */
package jeus.management.enterprise.agent;

import jeus.security.base.Subject;
import jeus.util.HostInfo;

class ServerConnectionMapKey
{
	private HostInfo hostInfo;
	private Subject loginInfo;
	
	ServerConnectionMapKey (HostInfo hostInfo, Subject loginInfo)
	{
		this.hostInfo = hostInfo;
		this.loginInfo = loginInfo;
	}

	public boolean equals (Object obj)
	{
		if ((obj instanceof ServerConnectionMapKey) == false)
			return false;

		ServerConnectionMapKey other = (ServerConnectionMapKey)obj;
		// Each field matches when both are the same reference, including both null, or when equals
		// says so.
		if ((hostInfo != other.hostInfo && (hostInfo == null || !hostInfo.equals (other.hostInfo))) ||
			(loginInfo != other.loginInfo && (loginInfo == null || !loginInfo.equals (other.loginInfo))))
			return false;

		return true;
	}

	public int hashCode()
	{
		return (hostInfo == null ? 0 : hostInfo.hashCode()) ^ (loginInfo == null ? 0 : loginInfo.hashCode());
	}
}
