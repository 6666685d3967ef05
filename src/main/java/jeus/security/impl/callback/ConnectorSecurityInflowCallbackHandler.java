/*
 * Callback handler for connector security inflow that fills in the message-layer callbacks and
 * records the resulting caller. handle first rejects the whole batch if any callback has an
 * unsupported type. It then works in a fixed order: group principals, then password validation,
 * then caller principal. The last step depends on the jeusSubject the password step may have set.
 * Results stay on the instance and are read through getCallerPrincipal and getJeusSubject.
 */
package jeus.security.impl.callback;

import java.io.IOException;
import java.security.Principal;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.message.callback.CallerPrincipalCallback;
import javax.security.auth.message.callback.GroupPrincipalCallback;
import javax.security.auth.message.callback.PasswordValidationCallback;

import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.security.resource.GroupPrincipalImpl;
import jeus.security.resource.PrincipalImpl;
import jeus.security.spi.AuthenticationRepositoryService;

public class ConnectorSecurityInflowCallbackHandler 
				implements CallbackHandler {

	/**
	 * Stores the caller principal taken from the last <code>CallerPrincipalCallback</code>.
	 */
	private Principal callerPrincipal;
	
	/**
	 * Set by a successful password login, or else by a lookup of the caller's name; null when
	 * neither succeeds.
	 */
	private Subject jeusSubject;
	
	@Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		if(callbacks == null){
			return;
		}
		
		// All types are checked before any callback is processed, so an unsupported one leaves
		// nothing changed.
		for(Callback callback:callbacks){
			if(!(callback instanceof CallerPrincipalCallback) 
					&& !(callback instanceof GroupPrincipalCallback)
					&& !(callback instanceof PasswordValidationCallback)){
				throw new UnsupportedCallbackException(callback);
			}
		}
		
		// GroupPrincipalCallback Handle is used to populate the Subject 
		for(Callback callback:callbacks){
			if(callback instanceof GroupPrincipalCallback){
				javax.security.auth.Subject subject = ((GroupPrincipalCallback)callback).getSubject();
				
				String[] groups = ((GroupPrincipalCallback)callback).getGroups();
				if(groups != null){
					for(String group:groups){
						subject.getPrincipals().add(new GroupPrincipalImpl(group));
					}
				} else {
					// Null groups means removing every GroupPrincipalImpl already in the subject.
					Set<Principal> principalSet = subject.getPrincipals();
					//remove all group prince
					principalSet.removeAll(subject.getPrincipals(GroupPrincipalImpl.class));
				}
			}
		}
		
		//PasswordValidationCallback
		for(Callback callback:callbacks){
			if(callback instanceof PasswordValidationCallback){
				((PasswordValidationCallback)callback).setResult(false);
				String userName = ((PasswordValidationCallback)callback).getUsername();
				char[] password = ((PasswordValidationCallback)callback).getPassword();
				try{
					if(userName != null && password != null){
						jeusSubject = Subject.makeSubject(userName, String.valueOf(password));
						SecurityCommonService.loginDefault(jeusSubject);
						((PasswordValidationCallback)callback).setResult(true);
					}
				} catch (Exception e) {
					// A failed login clears any subject kept from an earlier callback.
					jeusSubject = null;
				} finally {
					try {
						// Logout runs after every attempt, so the login serves only to validate
						// the password.
						SecurityCommonService.logout();
					} catch (Exception ex) {
					}
				}
			}
		}

		for(Callback callback:callbacks){
			if(callback instanceof CallerPrincipalCallback){
				CallerPrincipalCallback cpCallback = (CallerPrincipalCallback)callback;
				
				cpCallback.getSubject();
				Principal principal = cpCallback.getPrincipal();
				if(principal == null){
					String name = cpCallback.getName();	
					if(name != null){
						principal = new PrincipalImpl(name);
					}
				}
				// Each CallerPrincipalCallback overwrites the field; it becomes null when neither
				// a principal nor a name is given.
				callerPrincipal = principal;
				
				// The repository lookup runs under loginCodeSubject only when password validation
				// produced no subject; failures leave jeusSubject null.
				if(callerPrincipal != null && jeusSubject == null) {
					try {
						SecurityCommonService.loginCodeSubject();
						Subject realSubject = AuthenticationRepositoryService.getSubject(callerPrincipal.getName());
						if(realSubject != null){
							jeusSubject = realSubject;
						}
					} catch (Exception e) {
					} finally {
						try {
							SecurityCommonService.logout();
						} catch (Exception ex) {
						}
					}
				}
			}
		}
    }
	
    public Principal getCallerPrincipal() {
		return callerPrincipal;
    }
    
	public Subject getJeusSubject() {
		return jeusSubject;
	}
}
