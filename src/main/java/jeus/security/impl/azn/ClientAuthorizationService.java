/*
 * Forwards each authorization check to a remote security server and remembers checks that went
 * through, so repeating one skips the network round trip. The outer table maps a "host:port"
 * string, built from the installer environment, to an inner table of keys built by keyPart.
 * doAuthorize stores a key only after sendMessage returns, so if sendMessage throws, nothing is
 * cached and the next identical check goes to the server again. removeCache drops a whole inner
 * table by its host:port string.
 */
package jeus.security.impl.azn;

import java.io.Serializable;
import java.security.Permission;
import java.util.Hashtable;

import javax.management.MBeanInfo;
import javax.management.ObjectName;

import jeus.security.base.ClientService;
import jeus.security.base.NetworkMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NetworkUtil;
import jeus.security.util.SecurityNetUtil;

@Deprecated
public class ClientAuthorizationService extends AuthorizationService implements ClientService {
	/**
	 * Raw table from "host:port" strings to inner Hashtables of check keys; entries are created on
	 * demand by getCache(String).
	 */
	Hashtable cache = new Hashtable();

	public Object getMBean() {
		return null;
	}

	protected MBeanInfo getMBeanInfo() {
		return null;
	}

	protected void doCreate() {
	}

	protected void doDestroy() {
	}

	public void doRegisterMBean(ObjectName parent) {
	}

	public void removeCache(String node) {
		cache.remove(node);
	}

    protected void doAuthorize(String resource, Permission p, Subject subject) throws ServiceException, jeus.security.base.SecurityException {
        // Each part of the key is prefixed with its length, so different resource, permission
        // (name and actions) and principal triples map to different keys.
        String key = keyPart(resource) + keyPart(p.getName()) + keyPart(p.getActions())
                + keyPart(subject.getPrincipal().getName());

        // A hit means this exact check went through before, so it returns without any network
        // call.
        if (getCache().get(key) != null)
            return;

        SecurityNetUtil.sendMessage(new NetworkMessage(NetworkUtil.OPCODE_AUTHORIZE, SecurityCommonService.getCurrentSubject(),
                new Serializable[]{resource, p, subject}), null);
        // Stored only after sendMessage returns; the stored value is the resource, and only the
        // key's presence is tested.
        getCache().put(key, resource);
    }

	private static String keyPart(String s) {
		// Example: "read" becomes "4:read" and null becomes "-", so a null part never reads as the
		// text "null".
		return s == null ? "-" : s.length() + ":" + s;
	}

	private Hashtable getCache() {
		// Every call reads the current environment, so a different host name or port selects a
		// different inner table.
		String key = SecurityInstaller.getEnvironment().localHostName + ":" + SecurityInstaller.getEnvironment().baseSecurityPort;

		return getCache(key);
	}

	private Hashtable getCache(String key) {
		Hashtable hash = (Hashtable) cache.get(key);
		if (hash == null) {
			hash = new Hashtable();
			cache.put(key, hash);
			return hash;
		}
		return hash;
	}
}
