/*
 * Keeps, for each client connection, a hash key and the subjects authenticated on that connection,
 * indexed by main principal name. getKeyForHash and putAuthenticatedSubject create a connection's
 * record on first use, getAuthenticatedSubject reads it, and removeAuthenticatedInfo discards the
 * key and all its subjects together. The key is a generated id in secure mode and DEFAULT_KEY
 * otherwise.
 */
package jeus.security.resource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.security.base.Subject;
import jeus.security.spi.SubjectNotExistsException;
import jeus.util.ErrorMsgManager;
import jeus.util.SecureSessionIdGenerator;
import jeus.util.message.JeusMessage_Security_Exception;

public class ConnectionBasedAuthenticationInfo {

	public static final String DEFAULT_KEY = "";

	private final Map<ClientConnectionInfo, AuthenticationInfo> connectionToAuthenticationInfoMap = new ConcurrentHashMap<ClientConnectionInfo, AuthenticationInfo>();

	private final boolean secureMode;

	public ConnectionBasedAuthenticationInfo(boolean secureMode) {
		this.secureMode = secureMode;
	}

	/**
	 * The first call for a connection creates its record and key; later calls return that same key
	 * until removeAuthenticatedInfo drops the record.
	 */
	public String getKeyForHash(ClientConnectionInfo clientConnectionInfo) {
		AuthenticationInfo authenticationInfo = connectionToAuthenticationInfoMap.get(clientConnectionInfo);
		if(authenticationInfo == null) {
			String key = generateKeyForHash();
			connectionToAuthenticationInfoMap.put(clientConnectionInfo, new AuthenticationInfo(key));
			return key;
		} else {
			return authenticationInfo.getKeyForHash();
		}
	}

	/**
	 * A record made here also gets a key, so a later getKeyForHash returns it rather than making a
	 * new one.
	 */
	public void putAuthenticatedSubject(ClientConnectionInfo clientConnectionInfo, Subject authenticatedSubject){
		AuthenticationInfo authenticationInfo =  connectionToAuthenticationInfoMap.get(clientConnectionInfo);
		if(authenticationInfo == null) {
			authenticationInfo = new AuthenticationInfo(generateKeyForHash());
			connectionToAuthenticationInfoMap.put(clientConnectionInfo, authenticationInfo);
		}
		authenticationInfo.putSubject(authenticatedSubject);
	}

	public void removeAuthenticatedInfo(ClientConnectionInfo clientConnectionInfo) {
		connectionToAuthenticationInfoMap.remove(clientConnectionInfo);
	}

	/**
	 * In secure mode each connection record gets its own id; otherwise every connection shares
	 * DEFAULT_KEY.
	 */
	private String generateKeyForHash() {
		return secureMode ? SecureSessionIdGenerator.generateId() : DEFAULT_KEY;
	}

	/**
	 * Throws both when the connection has no record and when the record holds no subject for
	 * mainPrincipal, so it never returns null.
	 */
	public Subject getAuthenticatedSubject(ClientConnectionInfo clientConnectionInfo, String mainPrincipal) throws SubjectNotExistsException, SecurityException {
		AuthenticationInfo authenticationInfo =  connectionToAuthenticationInfoMap.get(clientConnectionInfo);
		if(authenticationInfo != null) {
			Subject subject = authenticationInfo.getSubject(mainPrincipal);
			if(subject != null)
				return subject;
		}
		throw new SubjectNotExistsException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._151, new Object[]{clientConnectionInfo, mainPrincipal}));
	}
	
	private class AuthenticationInfo {

		private final String keyForHash;
		private final Map<String, Subject> mainPrincipalToSubjectMap = new HashMap<String, Subject>();
		
		private AuthenticationInfo(String keyForHash) {
			this.keyForHash = keyForHash;
		}

		private String getKeyForHash() {
			return keyForHash;
		}

		/**
		 * A subject whose main principal name is already present replaces the earlier one.
		 */
		private void putSubject(Subject authenticatedSubject) {
			mainPrincipalToSubjectMap.put(authenticatedSubject.getPrincipal().getName(), authenticatedSubject);
		}

		private Subject getSubject(String mainPrincipal) {
			return mainPrincipalToSubjectMap.get(mainPrincipal);
		}
	}
}
