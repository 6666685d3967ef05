/*
 * Credential factory kept as a Properties map whose "password" entry holds a Base64-encoded value.
 * getCredential wraps that stored string, as it is, in an untagged Password, and throws
 * CredentialFactoryException when the entry is absent.
 */
package jeus.security.resource;

import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.encrypt.Base64Coder;

public class PasswordFactory extends Properties implements CredentialFactory {
	public static final String PASSWORD_PROPERTY_KEY="password";
	public PasswordFactory() {
		super();
	}
	
	public PasswordFactory(String password) {
		super();
		setProperty(PASSWORD_PROPERTY_KEY, Base64Coder.encode(password));
	}

	public String getPassword() {
		return getProperty(PASSWORD_PROPERTY_KEY);
	}

	/**
	 * Equal only to another PasswordFactory holding the same entries, using the inherited
	 * Hashtable equality.
	 */
	public boolean equals(Object another) {
		if (another == null || (another instanceof PasswordFactory == false))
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
