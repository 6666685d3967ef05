package jeus.security.spi;

import jeus.security.base.AnonymousSubject;
import jeus.security.base.CodeSubject;
import jeus.security.base.Domain;
import jeus.security.base.Event;
import jeus.security.base.SecurityException;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.ClientConnectionInfo;
import jeus.security.resource.ConnectionBasedAuthenticationInfo;
import jeus.security.resource.Password;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.util.properties.JeusSecurityProperties;

/**
 * Authentication service.
 */
public abstract class AuthenticationService extends Service {
    
    /** event type of authentication failed event. */
    public static final String AUTHENTICATION_FAILED_EVENT_TYPE = "security.authentication.failed";

    /**
     * One shared map of connection keys and authenticated subjects for the whole VM, built once
     * from the secure-mode property when the class loads.
     */
    private static ConnectionBasedAuthenticationInfo connectionBasedAuthenticationInfo = new ConnectionBasedAuthenticationInfo(JeusSecurityProperties.AUTHENTICATION_SECURE_MODE);
    
    /**
     * Authenticate subject in current security domain.
     * @param subject subject for authentication
     * @return authenticated subject
     * @throws ServiceException if service execution has problems
     * @throws SecurityException if authentication failed
     */
    public static Subject authenticate(Subject subject) throws ServiceException, SecurityException {

        // Without installed security, or with security off, the caller gets null instead of a
        // subject, so callers must accept a null result.
        if (!SecurityInstaller.isSecurityInstalled())
            return (null);

        if (SecurityInstaller.isSecurityOff()) {
            return null;
        } else
            return authenticate(subject, false);
    }
    
    /**
     * Authenticate subject with the authentication service of its security domain.
     * @param subject subject to authenticate
     * @param trusted true if trusted client.
     * @return authenticated subject
     */
    public static Subject authenticate(Subject subject, boolean trusted)
        throws ServiceException, SecurityException {

        Domain securityDomain;
        // A subject that names its own domain is checked there; otherwise the domain bound to the
        // current context is used.
        if (subject.getDomainName() != null)
            securityDomain = Domain.getDomain(subject.getDomainName());
        else
            securityDomain = Domain.getCurrentDomain();

        // Exactly one authentication service is expected per domain.
        AuthenticationService as = (AuthenticationService) securityDomain.getOneService(AuthenticationService.class);
                
            try {
                return (as.doAuthenticate(subject, trusted));
            } catch (SecurityException lastSE) {
                // Each failure is published as a warning event with the subject attached before
                // the same exception is rethrown, so listeners see every failed login.
                if (lastSE != null) {
                    Event ev = new Event(lastSE.getMessage(),
                                         AUTHENTICATION_FAILED_EVENT_TYPE,
                                         Event.WARNING,
                                         lastSE,
                                         AuthenticationService.class.getName());
                    ev.put("subject", subject);
                    EventHandlingService.handleEvent(ev);
                    throw lastSE;
                } else
                    throw new ServiceException
                        (ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._101));
            }        

    }

    /**
     * Authenticator method.
     * @param subject subject to authenticate
     * @param trusted true if the client is trusted.
     * @return authenticated subject.
     */
    protected abstract Subject doAuthenticate(Subject subject, boolean trusted)
        throws ServiceException, SecurityException;
        
    @Override
    public final Class getType() {
        return AuthenticationService.class;
    }

    /**
     *
     * authenticate subject with client hostname and port.
     *
     * if main principal of client subject is not anonymous and client is remote,  then authenticate it with hash part.
     *
     * @param clientAddress hostname of client.
     * @param clientPort    port of client.
     * @param subjectToAuth client subject.
     * @param localClient   true if client is local.
     * @throws SecurityException if authentication failed.
     * @throws ServiceException  if unexpected error occurred
     */
    public static void authenticateWithConnection(String clientAddress, int clientPort,
                                                  Subject subjectToAuth,
                                                  boolean localClient)
            throws SecurityException, ServiceException {        
        // Anonymous and code subjects carry no credentials to check, so they are neither verified
        // nor stored for the connection.
        if(AnonymousSubject.isAnonymous(subjectToAuth) || CodeSubject.isCode(subjectToAuth))
            return;

        // Only remote clients are held to the per-connection key; local clients go straight to
        // normal authentication.
        if(!localClient){
            String keyOfRemoteVM = connectionBasedAuthenticationInfo.getKeyForHash(new ClientConnectionInfo(clientAddress, clientPort));
            // An empty key means no key is registered for this address and port, and the check is
            // skipped.
            if(!keyOfRemoteVM.equals("")){
                // compare with key of remote vm
                Password password = subjectToAuth.getPasswordObject();
                // A missing password object fails the same way as a wrong seed, before any domain
                // authentication runs.
                if(password == null || !keyOfRemoteVM.equals(password.getSeedForHash())){
                    throw new SecurityException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._153));
                }
            }
        }

        // Stored only after authentication succeeds; a failure throws first and leaves the
        // connection entry as it was.
        Subject authenticatedSubject = authenticate(subjectToAuth);
        connectionBasedAuthenticationInfo.putAuthenticatedSubject(new ClientConnectionInfo(clientAddress, clientPort), authenticatedSubject);
    }

    /**
     * remove authenticated subject corresponding to hostname and port
     * @param clientAddress hostname of client
     * @param clientPort port of client
     */
    public static void removeAuthenticatedInfo(String clientAddress, int clientPort){
        connectionBasedAuthenticationInfo.removeAuthenticatedInfo(new ClientConnectionInfo(clientAddress, clientPort));
    }

    /**
     * get authenticated subject corresponding to hostname and port
     * @param clientAddress client host name
     * @param clientPort client port
     * @param mainPrincipal main principal name of client subject
     * @return authenticated subject
     * @throws SubjectNotExistsException exception if saved authenticated subject not exist
     * @throws SecurityException if unexpected error occurred
     */
    public static Subject getAuthenticatedSubject(String clientAddress, int clientPort, String mainPrincipal)
            throws SubjectNotExistsException, SecurityException {
        // anonymous and code subjects are not looked up in the map
        if(mainPrincipal.equals("anonymous")){
            // Matches the literal name "anonymous" and returns the shared instance; code subjects
            // get a fresh object each time.
            return AnonymousSubject.singleton;
        }else if(mainPrincipal.equals(CodeSubject.CODE_PRINCIPAL_NAME))
            return new CodeSubject();

        // Other principals must have been stored by authenticateWithConnection for the same
        // address and port.
        return connectionBasedAuthenticationInfo.getAuthenticatedSubject(new ClientConnectionInfo(clientAddress, clientPort), mainPrincipal);
    }

    /**
     * Returns the key that remote clients must present as their password seed; the same lookup
     * drives the check in authenticateWithConnection.
     */
    public static String getSeedForPasswordHash(String clientAddress, int clientPort){
        return connectionBasedAuthenticationInfo.getKeyForHash(new ClientConnectionInfo(clientAddress, clientPort));
    }

}
