/*
 * Credential factory that stores digest-authentication fields (password, realm, nonce, nc, cnonce,
 * qop, md5a2) as Properties entries. getCredential uses only the password entry, wrapping it
 * unmodified in an untagged Password. It throws CredentialFactoryException when that entry is
 * missing.
 */
package jeus.security.resource;

import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class PasswordWithMD5Factory extends Properties implements CredentialFactory {
	public static final String DIGEST_PASSWORD_PROPERTY_KEY = "password";
	public static final String REALM_PROPERTY_KEY = "realm";
	public static final String NONCE_PROPERTY_KEY = "nonce";
	public static final String NC_PROPERTY_KEY = "nc";
	public static final String CNONCE_PROPERTY_KEY = "cnonce";
	public static final String QOP_PROPERTY_KEY = "qop";
	public static final String MD5A2_PROPERTY_KEY = "md5a2";

	public PasswordWithMD5Factory() {
		super();
	}
	
	public PasswordWithMD5Factory(String digestPassword) {
		super();
		// Unlike PasswordFactory, the value is stored without Base64 encoding.
		setProperty(DIGEST_PASSWORD_PROPERTY_KEY, digestPassword);
	}

	/**
	 * Every value goes through Properties.setProperty, which, being a Hashtable, throws
	 * NullPointerException on a null value, so each stored argument must be non-null.
	 */
	public PasswordWithMD5Factory(String userId, String digestPassword, String nonce, String nc, String cnonce, String qop, String realm, String md5a2) {
		super();
		setProperty(DIGEST_PASSWORD_PROPERTY_KEY, digestPassword);
		setProperty(NONCE_PROPERTY_KEY, nonce);
		setProperty(NC_PROPERTY_KEY, nc);
		setProperty(CNONCE_PROPERTY_KEY, cnonce);
		setProperty(QOP_PROPERTY_KEY, qop);
		setProperty(REALM_PROPERTY_KEY, realm);
		setProperty(MD5A2_PROPERTY_KEY, md5a2);
	}

	public String getPassword() {
		return getProperty(DIGEST_PASSWORD_PROPERTY_KEY);
	}

	/**
	 * Equality and hashing come from the inherited Hashtable, so two factories match when all
	 * their stored entries match.
	 */
	public boolean equals(Object another) {
		if (another == null || (another instanceof PasswordWithMD5Factory == false))
			return false;
		else if (this == another)
			return true;
		else
			return super.equals(another);
	}

	public int hashCode() {
		return super.hashCode();
	}

	public Object getCredential() throws CredentialFactoryException {
		String password = getPassword();

		if (password == null) {
			throw new CredentialFactoryException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._92));
		}

		return new Password(password);
	}

	public boolean isPublicCredential(){
		return false;
	}
}
