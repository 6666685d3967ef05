/*
 * Stores a password in Properties under a configurable key name and hands it out as a private
 * Password credential. setPassword either encodes or hashes the password depending on the
 * hash-algorithm property, using the encoding and hash-charset properties for hashing. Equality
 * and hash code come from the stored property entries.
 */
package jeus.security.resource;

import java.util.Properties;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;
import jeus.security.util.MessageDigestUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.security.encrypt.Base64Coder;

public class CustomPasswordFactory extends Properties implements CredentialFactory {

    public CustomPasswordFactory() {
    }
    /**
     * Encodes with Base64Coder.encode and ignores hash settings, unlike setPassword.
     */
    public CustomPasswordFactory(String pw) {
        // The password is stored under the name held in the "password-keyname" property, which no
        // constructor sets, so the key is "password" unless that property is set later.
        setProperty(getProperty("password-keyname", "password"), Base64Coder.encode(pw));
    }
    
    public CustomPasswordFactory(String hashAlgorithm, String encoding, String hashCharset) {
        setProperty("hash-algorithm", hashAlgorithm);
        setProperty("encoding", encoding);
        setProperty("hash-charset", hashCharset);     
    }

    
    /**
     * The hash properties must be set before setPassword runs, or the password would be stored
     * encoded rather than hashed.
     */
    public CustomPasswordFactory(String pw, String hashAlgorithm, String encoding, String hashCharset) {
        setProperty("hash-algorithm", hashAlgorithm);
        setProperty("encoding", encoding);
        setProperty("hash-charset", hashCharset);
        setPassword(pw);
    }

    public String getPassword() {
        return getProperty(getProperty("password-keyname", "password"));
    }

    /**
     * With hash-algorithm unset or "none", the stored value is the alternate Base64 form of the
     * password's default-charset bytes; any other value is passed to
     * MessageDigestUtil.createPasswordHash with encoding and hash-charset.
     */
    public void setPassword(String pw) {
        String hashAlgorithm = getProperty("hash-algorithm");
        if (hashAlgorithm == null || hashAlgorithm.equals("none")) {
            setProperty(getProperty("password-keyname", "password"), Base64Coder.byteArrayToAltBase64(pw.getBytes()));
        } else {
            String hashPassword = MessageDigestUtil.createPasswordHash(hashAlgorithm, getProperty("encoding"), 
                    getProperty("hash-charset"), pw);
            setProperty(getProperty("password-keyname", "password"), hashPassword);
        }
    }

    /**
     * Two factories are equal when they hold the same property entries, which includes the hash
     * settings as well as the stored password.
     */
    public boolean equals(Object another) {
        if (another == null || !(another instanceof CustomPasswordFactory))
            return false;

        if (this == another)
            return true;

        return super.equals(another);        
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Throws when nothing is stored under the current key name, as after the no-argument or
     * three-argument constructor without a setPassword call.
     */
    public Object getCredential() throws CredentialFactoryException {
        String password = getPassword();

        if (password == null) {
            throw new CredentialFactoryException(ErrorMsgManager
                    .getErrorStringMessage(JeusMessage_Security_Exception._92));            
        }

        return new Password(password);
    }

    public boolean isPublicCredential() {
        return false;
    }

}
