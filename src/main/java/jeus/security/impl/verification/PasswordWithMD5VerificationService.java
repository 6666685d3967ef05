/*
 * Verifies a digest-style password proof: the client sends an MD5 response, and the server
 * rebuilds it from its stored plain password plus challenge values held as properties on the proof
 * subject's credential factories. handles accepts a pair only when both subjects hold Password
 * credentials. doVerifyCredentials returns on the first match and throws SecurityException
 * otherwise. One static MessageDigest is created lazily and shared by both methods, and each
 * digest call locks on it.
 */
package jeus.security.impl.verification;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import javax.management.ObjectName;

import jeus.security.base.CredentialFactory;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.spi.CredentialVerificationService;
import jeus.security.util.MD5Encoder;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

public class PasswordWithMD5VerificationService extends CredentialVerificationService {
	private static final MD5Encoder md5Encoder = new MD5Encoder();
	/**
	 * MessageDigest is not thread-safe, so every use below holds its monitor; digest() also resets
	 * it for the next caller.
	 */
	private static MessageDigest md5Helper = null;

	@Override
	protected void doVerifyCredentials(Subject refSub, Subject proofSub) throws ServiceException, jeus.security.base.SecurityException {
    	if (md5Helper == null) {
	    	try {
	    		md5Helper = MessageDigest.getInstance("MD5");
	    	} catch (NoSuchAlgorithmException e) {
	    		//should not reach here
	    		e.printStackTrace();
	    		throw new IllegalStateException(e.getMessage());
	    	}
    	}
		Set<CredentialFactory> proofCredFactories = proofSub.getCredentialFactories();
		
		// Without factories there are no challenge values to rebuild the digest from, so this
		// fails early with message _91.
		if(proofCredFactories == null || proofCredFactories.isEmpty())
			throw new jeus.security.base.SecurityException(ErrorMsgManager.getErrorStringMessage(
							JeusMessage_Security_Exception._91, proofSub));
		
        String username = proofSub.getPrincipal().getName();
        
        for(CredentialFactory proofCredFactory : proofCredFactories) {
	        //for getting digestvalue of client
	        String realm = proofCredFactory.getProperty("realm");
	        String nOnce = proofCredFactory.getProperty("nonce");
	        String nc = proofCredFactory.getProperty("nc");
	        String cnonce = proofCredFactory.getProperty("cnonce");
	        String qop = proofCredFactory.getProperty("qop");
	        String md5a2 = proofCredFactory.getProperty("md5a2");
	
	        // Tries every pairing of factory, stored password and client digest; with 1 factory, 2
	        // stored passwords and 1 proof password, up to 2 response digests are computed.
	        for (Object refCredential : refSub.getPrivateCredentials()) {
	        	Password ref = (Password) refCredential;
	            for (Object proofCredential : proofSub.getPrivateCredentials()) {
	            	Password proof = (Password) proofCredential;
		            String clientDigest = proof.getPassword();
		            String md5a1 = getDigest(username, realm, ref.getPlainPassword());
		            if (md5a1 == null) continue;
		            // For md5a1 A, nonce n, nc 1, cnonce c, qop q and md5a2 B the hashed text is
		            // A:n:1:c:q:B; a missing property becomes the text null in the string.
		            String serverDigestValue = md5a1 + ":" + nOnce + ":" + nc + ":" + cnonce + ":" + qop + ":" + md5a2;
					byte[] valueBytes = serverDigestValue.getBytes();
					String serverDigest = null;
					synchronized (md5Helper) {
						serverDigest = md5Encoder.encode( md5Helper.digest(valueBytes) );
					}
		            if(serverDigest.equals(clientDigest)) return;
	            }
			}
        }
        
        // Reached when nothing matched, including when either subject has no private credentials.
        throw new jeus.security.base.SecurityException();
	}
	
	@Override
	protected boolean handles(Subject refSubject, Subject proofSubject) {
		return refSubject != null && refSubject.getPrivateCredentials(Password.class).size() > 0
			&& proofSubject != null && proofSubject.getPrivateCredentials(Password.class).size() > 0;
	}
	
	@Override
	protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
	}

	@Override
	protected void doDestroy() {
	}

	@Override
	public void doRegisterMBean(ObjectName parent) {
	}

	/**
	 * Hashes the user name, realm and stored password joined with colons, for example u:r:p,
	 * taking the bytes in the platform default charset, and returns the result encoded by
	 * md5Encoder.
	 */
	private String getDigest(String username, String realmName, String refPassword) {
    	if (md5Helper == null) {
	    	try {
	    		md5Helper = MessageDigest.getInstance("MD5");
	    	} catch (NoSuchAlgorithmException e) {
	    		//should not reach here
	    		e.printStackTrace();
	    		throw new IllegalStateException(e.getMessage());
	    	}
    	}
        String digestValue = username + ":" + realmName + ":" + refPassword;
        byte[] valueBytes = digestValue.getBytes();
		byte[] digest = null;
		synchronized (md5Helper) {
			digest =  md5Helper.digest(valueBytes);
		}
        return md5Encoder.encode(digest);
	}
}
