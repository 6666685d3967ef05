/*
 * Performs logins and permission checks inside the server process, using the authentication,
 * validation and authorization services directly. A single instance is created when the class
 * loads, unless the environment reports running in others, in which case getServerLoginService
 * returns null. A successful login pushes the resulting subject onto the calling thread's subject
 * stack. loginByCachedInfo reuses a subject that was authenticated earlier, looked up by host,
 * port and principal.
 */
package jeus.security.impl.login;

import java.security.Permission;

import jeus.security.base.Domain;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.AuthorizationService;
import jeus.security.spi.SubjectValidationService;
import jeus.util.server.JeusEnvironment;

/**
 * Class for doing authentication and authorization locally or by communicating with server
 */
public class ServerLoginService extends CommonLoginService {
	/**
	 * Stays null when JeusEnvironment.isRunningInOthers() is true at class load.
	 */
	private static ServerLoginService singletone;

	static {
		if(JeusEnvironment.isRunningInOthers()) {
			singletone = null;
		} else {
			singletone = new ServerLoginService();
		}
	}

	public static ServerLoginService getServerLoginService()
	{
        return singletone;
    }

    /**
     * The subject that authenticate returns is pushed, not the argument. If authentication or
     * validation throws, nothing is pushed.
     */
    @Override
    public void doLogin(Subject subject, boolean trusted) throws ServiceException, jeus.security.base.SecurityException {
    	/*
    	 * 내부 패스워드 인증 서비스
    	 */
    	if(SystemPassword.checkSystemPassword(subject)) {
    		SystemPassword.setSystemPassword(subject);
    		pushSubject(subject);
    	}else {
    		Subject sub = AuthenticationService.authenticate(subject, trusted);
    		SubjectValidationService.checkValidity(sub);

    		SystemPassword.setSystemPassword(sub);
    		pushSubject(sub);
    	}
    }

    /**
     * Authorizes against the thread's current subject, which is normally the one the last login
     * pushed.
     */
    @Override
    public void doCheckPermission(String contextId, Permission permission) throws ServiceException, jeus.security.base.SecurityException {        
        AuthorizationService.authorize(contextId, permission, SecurityCommonService.getCurrentSubject());        
    }

    /**
     * The current domain is switched to the subject's domain before the subject is pushed.
     */
    public static void loginByCachedInfo(String host, int port, String mainPrincipal) throws ServiceException, jeus.security.base.SecurityException {    	
    	Subject subject = AuthenticationService.getAuthenticatedSubject(host, port, mainPrincipal);
    	Domain.setCurrentDomain(subject.getDomainName());
    	pushSubject(subject);
	}
}
