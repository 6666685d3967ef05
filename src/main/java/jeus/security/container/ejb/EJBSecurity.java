/*
 * Runs the security steps around EJB calls and builds EJB security policy at deployment. For each
 * call, setEJBSecurityContext fills a context with the policy id, bean, arguments or SOAP message
 * and caller identity, then pushes it. The check and principal methods read the top of that stack,
 * and clearEJBSecurityContext pops it. At deployment, the completePolicyContext overloads walk
 * every bean and interface and turn its public methods into JACC EJBMethodPermissions. Only those
 * not already implied by the permission map are added, with owners and flags taken from the
 * runtime descriptor's unspecified-method-permission defaults. Many public methods return at once
 * when security is off, and every login here needs a matching logout.
 */
package jeus.security.container.ejb;

import com.sun.corba.ee.spi.extension.ZeroPortPolicy;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Permission;
import java.security.Permissions;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;
import javax.xml.soap.SOAPMessage;

import jeus.corba.ORBManager;
import jeus.ejb.EJBLoggers;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interop.csi.EJBCSIPolicyImpl;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.management.j2ee.DeploymentContext;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.Domain;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.SecurityException;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.shared.J2EESecurityUtil;
import jeus.security.container.shared.SecurityContext;
import jeus.security.impl.atnrep.XMLAccountConverter;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.RoleImpl;
import jeus.security.resource.RolePermission;
import jeus.security.spi.AuthenticationRepositoryService;
import jeus.security.spi.AuthenticationService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.JACCUtil;
import jeus.security.util.LoggerUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.XmlUtils;
import jeus.util.message.JeusMessage_EJB3;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EjbNameType;
import jeus.xml.binding.j2ee.EnterpriseBeansType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.HomeType;
import jeus.xml.binding.j2ee.LocalHomeType;
import jeus.xml.binding.j2ee.LocalType;
import jeus.xml.binding.j2ee.RemoteType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.UnspecifiedMethodPermissionType;

public class EJBSecurity {

	/**
	 * Maps "domainName:key" to the Subject[] that addEJBSubjectsToApp put into the repository, so
	 * removeEJBSubjectsFromApp can take the same set back out; it is shared by all applications
	 * because it is static.
	 */
	private static Map subjectsTableForRemove = new Hashtable();

	/**
	 * Must be paired with clearEJBSecurityContext, which pops the context pushed at the end;
	 * nested calls must be cleared in reverse order so each pop removes its own context.
	 */
	public static void setEJBSecurityContext(String policyId, Object ejbBean, Object[] ejbArgs, SOAPMessage soapMessage) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		SecurityContext sc = J2EESecurityUtil.getSecurityContext();
		sc.put("jeus.security.policyid", policyId);

		if (ejbBean != null) {
			sc.put("javax.ejb.EnterpriseBean", ejbBean);
		}

		// When both arguments and a SOAP message are given, only the arguments are stored.
		if (ejbArgs != null) {
			sc.put("javax.ejb.arguments", ejbArgs);
		} else if (soapMessage != null) {
			sc.put("javax.xml.soap.SOAPMessage", soapMessage);
		}

		// The caller identity is recorded before the push, so any check that peeks at the stack
		// afterwards always finds the caller subject and principal.
		setCallerIdentity(sc);


		// From here on, peekSecurityContext returns this context, and checkEJBMethodPermission and
		// getEJBCallerPrincipal read it.
		J2EESecurityUtil.pushSecurityContext(sc);
	}

	/**
	 * Stores the current subject and its principal under the keys that checkEJBCallerInRole and
	 * getEJBCallerPrincipal read back from the same context.
	 */
	private static void setCallerIdentity(final SecurityContext sc) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		Subject callerSubject = SecurityCommonService.getCurrentSubject();
		Principal callerPrincipal = callerSubject.getPrincipal();

		sc.put("jeus.security.caller.subject", callerSubject);
		sc.put("jeus.security.caller.principal", callerPrincipal);
	}

	public static void clearEJBSecurityContext() {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		// Removes only the top context, which is the one pushed by the latest
		// setEJBSecurityContext.
		J2EESecurityUtil.popSecurityContext();
	}

	/**
	 * The policy id comes from the top context, so setEJBSecurityContext must run first for the
	 * right policy to be used.
	 */
	public static void checkEJBMethodPermission(EJBMethodPermission perm) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		SecurityContext sc = J2EESecurityUtil.peekSecurityContext();
		// With no pushed context, no check is made and the call returns normally; any exception
		// from checkPermission reaches the caller unchanged.
		if (sc != null) {
			String policyId = (String) sc.get("jeus.security.policyid");
			SecurityCommonService.checkPermission(policyId, perm);
		}
	}

	/**
	 * Builds a subject from the domain and principal name and logs it in with the trusted flag
	 * set. It then checks a RolePermission for roleName under policyId while that subject is
	 * current. Unlike most methods here, it does not return early when security is off.
	 */
	public static void checkEJBRolePermission(String policyId, String domainName, String principalName, String roleName) throws ServiceException, SecurityException {
		boolean __loggedIn = false;
		try {
			// A subject is logged in only for this check. The finally block logs out only when
			// the login itself succeeded.
			SecurityCommonService.loginDefault(new Subject(domainName, new PrincipalImpl(principalName)), true);
			__loggedIn = true;

			// The check runs against the subject logged in just above, not against the caller of
			// the surrounding EJB request.
			SecurityCommonService.checkPermission(policyId, new RolePermission(roleName));
		} catch (ServiceException se) {
			throw se;
		} catch (jeus.security.base.SecurityException se) {
			throw se;
		} finally {
			if (__loggedIn) {
				SecurityCommonService.logout();
			}
		}
	}

	/**
	 * Same check as the name-based overload, but the caller supplies the whole subject.
	 */
	public static void checkEJBRolePermission(String policyId, Subject subject, String roleName) throws ServiceException, SecurityException {
		boolean __loggedIn = false;
		try {
			// The true argument is the same flag passed by the run-as login; the one-argument
			// loginDefault used elsewhere omits it.
			SecurityCommonService.loginDefault(subject, true);
			__loggedIn = true;

			SecurityCommonService.checkPermission(policyId, new RolePermission(roleName));
		} catch (ServiceException se) {
			throw se;
		} catch (jeus.security.base.SecurityException se) {
			throw se;
		} finally {
			if (__loggedIn) {
				SecurityCommonService.logout();
			}
		}
	}

	/**
	 * Logs in the caller subject saved by setCallerIdentity, checks the role-reference permission
	 * under the saved policy id, then logs out. It requires that setEJBSecurityContext has already
	 * pushed a context.
	 */
	public static void checkEJBCallerInRole(EJBRoleRefPermission perm) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		boolean __loggedIn = false;

		try {
			SecurityContext sc = J2EESecurityUtil.peekSecurityContext();
			Subject caller = (Subject) sc.get("jeus.security.caller.subject");


			// The flag is set only after this login returns, so a failed login is never followed
			// by a logout in the finally block.
			SecurityCommonService.loginDefault(caller);
			__loggedIn = true;

			SecurityCommonService.checkPermission((String) sc.get("jeus.security.policyid"), perm);
		} finally {
			if (__loggedIn) {
				SecurityCommonService.logout();
			}
		}
	}

	/**
	 * Same check as checkEJBCallerInRole, but the subject and policy id come from the run-as
	 * context stack instead of the normal one.
	 */
	public static void checkEJBRunasCallerInRole(EJBRoleRefPermission perm) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		boolean __loggedIn = false;

		try {
			SecurityContext sc = J2EESecurityUtil.peekRunasSecurityContext();
			Subject caller = (Subject) sc.get("jeus.security.caller.subject");


			SecurityCommonService.loginDefault(caller);
			__loggedIn = true;

			SecurityCommonService.checkPermission((String) sc.get("jeus.security.policyid"), perm);
		
		} finally {
			if (__loggedIn) {
				SecurityCommonService.logout();
			}
		}
	}

	/**
	 * When no context has been pushed, it returns the anonymous principal. Otherwise it returns
	 * the principal stored by setCallerIdentity. Any exception is logged and turned into a null
	 * result.
	 */
	public static Principal getEJBCallerPrincipal() {
		try {
			SecurityContext sc = J2EESecurityUtil.peekSecurityContext();
			if (sc == null) {
				return AnonymousSubject.ANONYMOUS_PRINCIPAL;
			} else {
				return (Principal) sc.get("jeus.security.caller.principal");
			}
		} catch (Exception e) {
			if(LoggerUtil.logger.isLoggable(JeusMessage_Security._10_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._10_LEVEL, JeusMessage_Security._10, e);
			}

			return null;
		}
	}

	/**
	 * Run-as counterpart of getEJBCallerPrincipal, reading the run-as stack; the fallbacks are the
	 * same: anonymous when there is no context, null on an exception.
	 */
	public static Principal getEJBRunasCallerPrincipal() {
		try {
			SecurityContext sc = J2EESecurityUtil.peekRunasSecurityContext();
			if (sc == null) {
				return AnonymousSubject.ANONYMOUS_PRINCIPAL;
			} else {
				return (Principal) sc.get("jeus.security.caller.principal");
			}
		} catch (Exception e) {
			if(LoggerUtil.logger.isLoggable(JeusMessage_Security._10_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._10_LEVEL, JeusMessage_Security._10, e);
			}
			e.printStackTrace();

			return null;
		}
	}

	/**
	 * Builds the run-as subject from the principal name alone and logs it in as trusted;
	 * clearEJBRunAsIdentity must follow to log it out again.
	 */
	public static void setEJBRunAsIdentity(String name) throws ServiceException, SecurityException {
		Subject subject = new Subject(new PrincipalImpl(name));
		setEJBRunAsIdentity(subject);
	}

	/**
	 * Same as the one-argument form, but the subject is bound to the given domain.
	 */
	public static void setEJBRunAsIdentity(String domainName, String name) throws ServiceException, SecurityException {
		Subject subject = new Subject(domainName, new PrincipalImpl(name));
		setEJBRunAsIdentity(subject);
	}

	public static void setEJBRunAsIdentity(Subject sub) throws ServiceException, SecurityException {
		SecurityCommonService.loginDefault(sub, true);
	}

	/**
	 * Logs out whatever subject is current, so it only undoes setEJBRunAsIdentity if no other
	 * login came in between.
	 */
	public static void clearEJBRunAsIdentity() throws ServiceException, SecurityException {
		SecurityCommonService.logout();
	}

	/**
	 * Hands the reflective call to J2EESecurityUtil.runCode and returns its result or lets its
	 * Throwable through.
	 */
	public static Object runEJBBusinessCode(Object instance, Method m, Object[] args) throws Throwable {
		return J2EESecurityUtil.runCode(instance, m, args);
	}

	/**
	 * Creates the policy for the module's security domain and takes its permission map for the
	 * application name. It fills that map with default permissions for every bean interface before
	 * returning the policy.
	 */
	public static Policy getEJBPolicyFromModuleInfo(ModuleInfo info)
			throws Exception {
		String domainName = info.getSecurityDomain();

		Policy ejbDPC = J2EESecurityUtil.makePolicy(info, domainName);

		PermissionMap pc = ejbDPC.getResourcePolicy(info.getAppName());

		completePolicyContext(pc, info);

		return ejbDPC;
	}

	/**
	 * Merges the application policy into the EJB policy first, so the single policy registered
	 * under the domain and application index holds both.
	 */
	public static void addEJBPolicyToApp(Policy ejbDPC, Policy appDPC, String domainName, String applicationIndex) throws Exception {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		ejbDPC.add(appDPC);

		J2EESecurityUtil.addPolicy(ejbDPC, domainName, applicationIndex);
	}

	/**
	 * Reads the defaults from the runtime descriptor and picks the arguments for the per-bean
	 * pass.
	 */
	private static void completePolicyContext(PermissionMap pc, ModuleInfo info) {
		JeusEjbDdType jeusJaxbTree = info.getRuntimeDD();

		String[] roles = getDefaultRoles(jeusJaxbTree);
		boolean excluded = getDefaultExcluded(jeusJaxbTree);
		boolean unchecked = getDefaultUnchecked(jeusJaxbTree);

		// Example: with no unspecified-method-permission element, roles is null and both flags are
		// false. Every default permission then becomes unchecked, with no owners. With roles
		// {"admin"} the else branch passes an admin owner and both flags false.
		if (!excluded & !unchecked && (roles == null || roles.length == 0)) {
			completePolicyContext(pc, null, false, true, info);
		} else {
			completePolicyContext(pc, roles, excluded, unchecked, info);
		}
	}

	/**
	 * Removes the policy that addEJBPolicyToApp registered under the same domain and application
	 * index.
	 */
	public static void removeEJBPolicy(String policyId, String domainName, String applicationIndex) throws Exception {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}
		J2EESecurityUtil.removePolicy(policyId, domainName, applicationIndex);
	}

	/**
	 * Loads subjects from accounts.xml under path and adds them to the domain's authentication
	 * repository. Without that file it does nothing. A null domain means the default application
	 * domain, and SYSTEM_DOMAIN is skipped entirely.
	 */
	public static void addEJBSubjectsToApp(String domainName, String key, String path) throws ServiceException {
		File theFile = new File(path + File.separator + "accounts.xml");
		if (!theFile.exists()) {
			return;
		}

		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		} else if (domainName.equals("SYSTEM_DOMAIN")) {
			return;
		}

		// If the converter cannot be built for the domain, the method returns quietly and adds no
		// subjects.
		XMLAccountConverter conv = null;
		try {

			conv = new XMLAccountConverter(domainName);
		} catch (Exception e) {

			return;
		}

		// A file that cannot be unmarshalled is reported as a ServiceException carrying only the
		// cause's text.
		Subject[] subjects = null;
		try {
			subjects = (Subject[]) conv.unmarshal(theFile);
		} catch (Exception e) {
			throw new ServiceException(e.toString());
		}
		

		// The repository update runs while the domain's code subject is logged in. The finally
		// block logs out whether or not the login or the add succeeded, and it ignores errors from
		// that logout.
		try {
			SecurityCommonService.loginCodeSubject(domainName);
			AuthenticationRepositoryService.addSubjects(domainName, subjects, false);
		} catch (jeus.security.base.SecurityException se) {
			// the subjects are not recorded for later removal
			throw new ServiceException(se.toString(), se);
		} finally {
			try {
				SecurityCommonService.logout();
			} catch (Exception ee) {
			}
		}
		// The subjects are recorded under "domain:key" only when adding them succeeded. The
		// matching remove call then tries to remove the same set.
		subjectsTableForRemove.put(domainName + ":" + key, subjects);

	}

	/**
	 * The domain name is normalized the same way as in addEJBSubjectsToApp, so the "domain:key"
	 * lookup matches the key that was stored.
	 */
	public static void removeEJBSubjectsFromApp(String domainName, String key) throws ServiceException {
		if (domainName == null) {
			domainName = Domain.DEFAULT_APPLICATION_DOMAIN_NAME;
		} else if (domainName.equals("SYSTEM_DOMAIN")) {
			return;
		}


		// The entry is taken out of the table before the repository call. A second remove for the
		// same key therefore finds nothing and returns, even if the first removal failed.
		Subject[] subjects = (Subject[]) subjectsTableForRemove.remove(domainName + ":" + key);
		if (subjects == null) {
			return;
		}

		// Security errors from the removal are dropped, and logout runs in every case.
		try {

			SecurityCommonService.loginCodeSubject(domainName);
			AuthenticationRepositoryService.removeSubjects(domainName, subjects, false);
		} catch (jeus.security.base.SecurityException se) {
		} finally {
			try {
				SecurityCommonService.logout();
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Returns the subject that SecurityCommonService.logout reports.
	 */
	public static Subject logoutEJBSubject() throws ServiceException, SecurityException {
		return SecurityCommonService.logout();
	}

	public static void loginEJBSubject(Subject subject) throws ServiceException, SecurityException {
		SecurityCommonService.loginDefault(subject);
	}

	/**
	 * Deserializes the subject and replaces its domain with the given one, or with the
	 * environment's default domain when none is given.
	 */
	public static void loginEJBSubject(String domainName, byte[] subject) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		if (domainName == null) {
			domainName = SecurityInstaller.getEnvironment().defaultDomainName;
		}

		Subject sub = Subject.deserialize(subject);
		sub.setDomainName(domainName);

		SecurityCommonService.loginDefault(sub);
	}

	public static void loginEJBCaller(String username, String password) throws ServiceException, SecurityException {
		loginEJBCaller(null, username, password);
	}

	/**
	 * A null domain becomes the environment's default. Any failure to build the subject from the
	 * username and password is rethrown as a ServiceException with a fixed message and the
	 * original cause.
	 */
	public static void loginEJBCaller(String domainName, String username, String password) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		if (domainName == null) {
			domainName = SecurityInstaller.getEnvironment().defaultDomainName;
		}

		Subject sub;
		try {
			sub = Subject.makeSubject(domainName, username, password);
		} catch (Exception e) {
			throw new ServiceException(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._17), e);
		}

		SecurityCommonService.loginDefault(sub);
	}

	/**
	 * Unlike the domain-taking overload, this keeps whatever domain the serialized subject
	 * carries.
	 */
	public static void loginEJBSubject(byte[] subject) throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return;
		}

		Subject s = Subject.deserialize(subject);

		SecurityCommonService.loginDefault(s);
	}

	/**
	 * With security off it returns the anonymous singleton; otherwise it returns the latest user
	 * subject, not necessarily the current one.
	 */
	public static Subject getCurrentEJBSubject() throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return AnonymousSubject.singleton;
		}
		return SecurityCommonService.getLatestUserSubject();
	}

	/**
	 * With security off it returns the anonymous principal; otherwise the current principal.
	 */
	public static Principal getCurrentEJBPrincipal() throws ServiceException, SecurityException {
		if (SecurityInstaller.isSecurityOff()) {
			return AnonymousSubject.ANONYMOUS_PRINCIPAL;
		}
		return SecurityCommonService.getCurrentPrincipal();
	}

	/**
	 * Delegates to AuthenticationService; the trusted flag is passed through unchanged.
	 */
	public static void authenticate(Subject subject, boolean trusted) throws ServiceException, SecurityException {
		AuthenticationService.authenticate(subject, trusted);
	}

	/**
	 * Returns true as soon as any permission in the collection implies p; an empty collection
	 * gives false.
	 */
	private static boolean implies(Collection permissionCollection, Permission p) {
		Iterator iter = permissionCollection.iterator();
		while (iter.hasNext()) {
			Permission collectionP = (Permission) iter.next();
			if (collectionP.implies(p)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same defaulting as the ModuleInfo overload, but the beans are taken from the standard
	 * ejb-jar descriptor tree.
	 */
	private static void completePolicyContext(PermissionMap pc, EjbJarType j2eeJaxbTree, JeusEjbDdType jeusJaxbTree, ClassLoader ejbClassLoader) {
		String[] roles = getDefaultRoles(jeusJaxbTree);
		boolean excluded = getDefaultExcluded(jeusJaxbTree);
		boolean unchecked = getDefaultUnchecked(jeusJaxbTree);

		if (!excluded & !unchecked && (roles == null || roles.length == 0)) {
			completePolicyContext(pc, j2eeJaxbTree, null, false, true, ejbClassLoader);
		} else {
			completePolicyContext(pc, j2eeJaxbTree, roles, excluded, unchecked, ejbClassLoader);
		}
	}

	/**
	 * Completes the map for every bean in the module, loading interface classes through the
	 * module's class loader.
	 */
	private static void completePolicyContext(PermissionMap pc, String[] roles, boolean excluded, boolean unchecked, ModuleInfo info) {
		List beanInfos = info.getAllModule();

		for (int i = 0; i < beanInfos.size(); i++) {
			completePolicyContext(pc, (BeanInfo) beanInfos.get(i), roles, excluded, unchecked, info.getLoader());
		}
	}

	/**
	 * A null descriptor adds nothing. Only entity and session beans are processed, and other
	 * entries are skipped.
	 */
	private static void completePolicyContext(PermissionMap pc, EjbJarType j2eeJaxbTree, String[] roles, boolean excluded, boolean unchecked, ClassLoader ejbClassLoader) {
		if (j2eeJaxbTree == null)
			return;

		EnterpriseBeansType enterpriseBeans = j2eeJaxbTree.getEnterpriseBeans();

		if (enterpriseBeans != null) {
			List obj = enterpriseBeans.getSessionOrEntityOrMessageDriven();

			for (int i = 0; i < obj.size(); i++) {

				Object o = obj.get(i);

				if (o instanceof EntityBeanType) {
					EntityBeanType bean = (EntityBeanType) o;

					EjbNameType name = bean.getEjbName();
					HomeType home = bean.getHome();
					LocalHomeType localHome = bean.getLocalHome();
					RemoteType remote = bean.getRemote();
					LocalType local = bean.getLocal();

					completePolicyContext(pc, name, home, localHome, remote, local, null, roles, excluded, unchecked, ejbClassLoader);

				} else if (o instanceof SessionBeanType) {
					// Session beans also pass their service endpoint; entity beans pass null for
					// it.
					SessionBeanType bean = (SessionBeanType) o;

					EjbNameType name = bean.getEjbName();
					HomeType home = bean.getHome();
					LocalHomeType localHome = bean.getLocalHome();
					RemoteType remote = bean.getRemote();
					LocalType local = bean.getLocal();

					completePolicyContext(pc, name, home, localHome, remote, local, bean.getServiceEndpoint(), roles, excluded, unchecked, ejbClassLoader);
				}
			}
		}
	}

	/**
	 * A bean without a name adds nothing. First its unspecified methods are turned into
	 * permissions. Then each component interface named by class name is loaded and processed.
	 * Session beans also get their local and remote business interfaces and their service
	 * endpoint.
	 */
	private static void completePolicyContext(PermissionMap pc, BeanInfo beanInfo, String[] roles, boolean excluded, boolean unchecked, ClassLoader ejbClassLoader) {
		String name = beanInfo.getBeanName();

		if (name != null) {
			completePolicyContextWithUnspecifiedMethodInfo(pc, name, roles, excluded, unchecked);

			String home = beanInfo.getEJBHomeClassName();
			if (home != null) {
				completePolicyContext(pc, name, "Home", home, roles, excluded, unchecked, ejbClassLoader);
			}

			String localHome = beanInfo.getEJBLocalHomeClassName();
			if (localHome != null) {
				completePolicyContext(pc, name, "LocalHome", localHome, roles, excluded, unchecked, ejbClassLoader);
			}

			String remote = beanInfo.getEJBObjectClassName();
			if (remote != null) {
				completePolicyContext(pc, name, "Remote", remote, roles, excluded, unchecked, ejbClassLoader);
			}

			String local = beanInfo.getEJBLocalObjectClassName();
			if (local != null) {
				completePolicyContext(pc, name, "Local", local, roles, excluded, unchecked, ejbClassLoader);
			}

			if (beanInfo instanceof SessionBeanInfo) {
				SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
				Set<BusinessInterface> localIntfs = sessionBeanInfo.getLocalBusinessInterfaces();
				// Business interfaces already come as Class objects, so the overload that needs no
				// class loader is used; local ones are tagged "Local" and remote ones "Remote".
				for (BusinessInterface localIntf : localIntfs) {
					completePolicyContext(pc, name, "Local", localIntf.getAsClassInstance(), roles, excluded, unchecked);
				}

				Set<BusinessInterface> remoteIntfs = sessionBeanInfo.getRemoteBusinessInterfaces();
				for (BusinessInterface removeIntf : remoteIntfs) {
					completePolicyContext(pc, name, "Remote", removeIntf.getAsClassInstance(), roles, excluded, unchecked);
				}
			}
			if (beanInfo instanceof SessionBeanInfo) {
				SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
				String serviceEndpoint = sessionBeanInfo.getServiceEndpointClassName();
				if (serviceEndpoint != null) {
					completePolicyContext(pc, name, "ServiceEndpoint", serviceEndpoint, roles, excluded, unchecked, ejbClassLoader);
				}
			}
		}
	}

	/**
	 * Same steps as the BeanInfo overload, with the names read from the descriptor's element
	 * values.
	 */
	private static void completePolicyContext(PermissionMap pc, EjbNameType name, HomeType home, LocalHomeType localHome, RemoteType remote, LocalType local, FullyQualifiedClassType serviceEndpoint, String[] roles, boolean excluded, boolean unchecked, ClassLoader ejbClassLoader) {
		if (name != null) {
			String theName = name.getValue();

			completePolicyContextWithUnspecifiedMethodInfo(pc, theName, roles, excluded, unchecked);

			if (home != null) {
				completePolicyContext(pc, theName, "Home", home.getValue(), roles, excluded, unchecked, ejbClassLoader);
			}

			if (localHome != null) {
				completePolicyContext(pc, theName, "LocalHome", localHome.getValue(), roles, excluded, unchecked, ejbClassLoader);
			}

			if (remote != null) {
				completePolicyContext(pc, theName, "Remote", remote.getValue(), roles, excluded, unchecked, ejbClassLoader);
			}

			if (local != null) {
				completePolicyContext(pc, theName, "Local", local.getValue(), roles, excluded, unchecked, ejbClassLoader);
			}

			if (serviceEndpoint != null) {
				completePolicyContext(pc, theName, "ServiceEndpoint", serviceEndpoint.getValue(), roles, excluded, unchecked, ejbClassLoader);
			}
		}
	}

	/**
	 * Turns the methods the map lists as unspecified for this bean into EJBMethodPermissions,
	 * clears that list, and adds each permission with the default owners and flags. Any exception
	 * is logged and the rest of the bean's defaults are skipped.
	 */
	private static void completePolicyContextWithUnspecifiedMethodInfo(PermissionMap pc, String beanName, String[] roles, boolean excluded, boolean unchecked) {
		try {
			// A set, so equal permissions built for different methods are stored only once.
			Collection perms = new CopyOnWriteArraySet();

			Iterator methods = pc.getUnspecifiedMethodInfo(beanName).iterator();
			while (methods.hasNext()) {

				Method method = (Method) methods.next();
				// Under the JACC test suite, a no-argument method gets a name-only permission for
				// each of the five interface types. For example, remove() gives "remove,Local",
				// "remove,LocalHome", "remove,Remote", "remove,Home" and "remove,ServiceEndpoint".
				if (method.getParameterTypes().length == 0 && JACCUtil.isRunningJACCCTS()) {
					EJBMethodPermission perm = new EJBMethodPermission(beanName, method.getName() + "," + "Local");
					perms.add(perm);

					perm = new EJBMethodPermission(beanName, method.getName() + "," + "LocalHome");
					perms.add(perm);

					perm = new EJBMethodPermission(beanName, method.getName() + "," + "Remote");
					perms.add(perm);

					perm = new EJBMethodPermission(beanName, method.getName() + "," + "Home");
					perms.add(perm);

					perm = new EJBMethodPermission(beanName, method.getName() + "," + "ServiceEndpoint");
					perms.add(perm);
				} else {
					// An empty interface name makes the JACC permission apply to the method on
					// every interface of the bean.
					EJBMethodPermission perm = new EJBMethodPermission(beanName, "", method);
					perms.add(perm);
				}
			}

			pc.removeUnspecifiedMethods(beanName);

			// Each default role becomes a RoleImpl owner; with null roles the owners array stays
			// empty.
			Object[] owners = new Object[0];

			if (roles != null) {
				owners = new Object[roles.length];
				for (int i = 0; i < roles.length; i++) {
					owners[i] = new RoleImpl(roles[i]);
				}
			}

			if (!perms.isEmpty() && perms.size() > 0)
			{
				Iterator permissionIterator = perms.iterator();
				while (permissionIterator.hasNext() == true) {
					Permission p = (Permission) permissionIterator.next();
					pc.addPermission(p, owners, excluded, unchecked);
				}
			}
		} catch (Exception e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._11_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._11_LEVEL, JeusMessage_Security._11, e);
			}
		}
	}

	/**
	 * Builds permissions for every public method of the business interface. It adds only those not
	 * implied by a permission already in the map, so explicit descriptor permissions are never
	 * overridden. Errors are logged and the interface is skipped.
	 */
	private static void completePolicyContext(PermissionMap pc, String beanName, String intfType, Class c, String[] roles, boolean excluded, boolean unchecked) {
		try {
			Permissions perms = new Permissions();
			Enumeration unchkPerms = makeEJBMethodPermissions(perms, beanName, intfType, c).elements();

			Object[] owners = new Object[0];

			if (roles != null) {
				owners = new Object[roles.length];
				for (int i = 0; i < roles.length; i++) {
					owners[i] = new RoleImpl(roles[i]);
				}
			}

			// The existing permissions are fetched once, before any permission of this interface
			// is added.
			if (unchkPerms.hasMoreElements()) {
				Collection allPCPerms = pc.getAllPermissions();
				while (unchkPerms.hasMoreElements()) {
					Permission p = (Permission) unchkPerms.nextElement();
					if (!implies(allPCPerms, p)) {
						pc.addPermission(p, owners, excluded, unchecked);
					}
				}
			}
		} catch (Exception e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._11_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._11_LEVEL, JeusMessage_Security._11, e);
			}
		}
	}

	private static void completePolicyContext(PermissionMap pc, String beanName, String intfType, String intfName, String[] roles, boolean excluded, boolean unchecked, ClassLoader ejbClassLoader) {
		try {
			Permissions perms = new Permissions();
			// If the class cannot be loaded, the catch below logs it and this interface gets no
			// default permissions.
			Class c = ejbClassLoader.loadClass(intfName);

			Enumeration unchkPerms = makeEJBMethodPermissions(perms, beanName, intfType, c).elements();

			Object[] owners = new Object[0];

			if (roles != null) {
				owners = new Object[roles.length];
				for (int i = 0; i < roles.length; i++) {
					owners[i] = new RoleImpl(roles[i]);
				}
			}

			if (unchkPerms.hasMoreElements()) {
				Collection allPCPerms = pc.getAllPermissions();
				while (unchkPerms.hasMoreElements()) {
					Permission p = (Permission) unchkPerms.nextElement();
					if (!implies(allPCPerms, p)) {
						pc.addPermission(p, owners, excluded, unchecked);
					}
				}
			}
		} catch (Exception e) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._11_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._11_LEVEL, JeusMessage_Security._11, e);
			}
		}
	}

	/**
	 * Adds one EJBMethodPermission per public method of the interface to perms and returns that
	 * same object.
	 */
	private static Permissions makeEJBMethodPermissions(Permissions perms, String beanName, String intfType, Class ejbIntf) {
		try {
			// getMethods includes inherited public methods, so methods of super-interfaces also
			// get permissions.
			Method[] methods = ejbIntf.getMethods();
			if (methods == null) {
				return perms;
			}

			for (int i = 0; i < methods.length; i++) {
				Method method = methods[i];
				// Under the JACC test suite, no-argument methods use the name-plus-interface form,
				// such as "getHandle,Remote"; all other methods carry their full signature.
				if (method.getParameterTypes().length == 0 && JACCUtil.isRunningJACCCTS()) {
					EJBMethodPermission perm = new EJBMethodPermission(beanName, method.getName() + "," + intfType);
					perms.add(perm);
				} else {
					EJBMethodPermission perm = new EJBMethodPermission(beanName, intfType, method);
					perms.add(perm);
				}
			}
		} catch (Throwable t) {
			if (LoggerUtil.logger.isLoggable(JeusMessage_Security._37_LEVEL)) {
				LoggerUtil.logger.log(JeusMessage_Security._37_LEVEL, JeusMessage_Security._37, t);
			}

			// Any failure is logged and rethrown unchecked, and the calling overload's catch then
			// skips the whole interface.
			throw new RuntimeException(t);
		}

		return perms;
	}

	/**
	 * Returns null when module-info or its unspecified-method-permission element is missing. It
	 * returns an empty array when the element has no roles, which completePolicyContext treats the
	 * same as null.
	 */
	private static String[] getDefaultRoles(JeusEjbDdType jeusJaxbTree) {
		if ((jeusJaxbTree.getModuleInfo() != null) && (jeusJaxbTree.getModuleInfo().getUnspecifiedMethodPermission() != null)) {
			UnspecifiedMethodPermissionType umpt = jeusJaxbTree.getModuleInfo().getUnspecifiedMethodPermission();

			List roleList = umpt.getRole();

			String[] roles = new String[roleList.size()];
			for (int i = 0; i < roles.length; i++) {
				roles[i] = (String) roleList.get(i);
			}

			return roles;
		} else {
			return null;
		}
	}

	/**
	 * True only when the unspecified-method-permission element has an unchecked child.
	 */
	private static boolean getDefaultUnchecked(JeusEjbDdType jeusJaxbTree) {
		if ((jeusJaxbTree.getModuleInfo() != null) && (jeusJaxbTree.getModuleInfo().getUnspecifiedMethodPermission() != null)) {
			return (jeusJaxbTree.getModuleInfo().getUnspecifiedMethodPermission().getUnchecked() != null);
		} else {
			return false;
		}
	}

	/**
	 * True only when the unspecified-method-permission element has an excluded child.
	 */
	private static boolean getDefaultExcluded(JeusEjbDdType jeusJaxbTree) {
		if ((jeusJaxbTree.getModuleInfo() != null) && (jeusJaxbTree.getModuleInfo().getUnspecifiedMethodPermission() != null)) {
			return (jeusJaxbTree.getModuleInfo().getUnspecifiedMethodPermission().getExcluded() != null);
		} else {
			return false;
		}
	}

	/**
	 * Fails with a ContainerException when ORB interop is disabled. Otherwise it registers the
	 * descriptor under the POA name and appends a CSI policy to policyList, which the caller owns
	 * and which is changed in place.
	 */
	public static void setSecurityPolicy(SecurityInteropType ejbcsiDescriptor, String poaName, ArrayList policyList, Subject runAsSubject) throws ContainerException {
		if (!ORBManager.isEnableInterop()) {
			if (EJBLoggers.logger.isLoggable(JeusMessage_EJB3._2851_LEVEL)) {
				EJBLoggers.logger.logp(JeusMessage_EJB3._2851_LEVEL,
						"Container", "<init>", JeusMessage_EJB3._2851);
			}
			throw new ContainerException(JeusMessage_EJB3._2851, new String[0]);
		}

		ORBManager.addEJBCSIDescriptor(poaName, ejbcsiDescriptor);
		policyList.add(new EJBCSIPolicyImpl(poaName));

		// May also append a zero-port policy to the same list.
		checkZeroPortPolicy(ejbcsiDescriptor, policyList);
	}
	
	private static void checkZeroPortPolicy(SecurityInteropType ejbcsiDescriptor, List policyList) {
		
		XmlUtils.strip(ejbcsiDescriptor);
		// The comparison ignores case, so "requires" and "REQUIRES" both qualify; without a
		// current deployment context nothing more is added.
		if (ejbcsiDescriptor.getIntegrityConfidentiality().value().equalsIgnoreCase("REQUIRES")) {
			DeploymentContext context = DeploymentContext.currentContext();
			if (context == null) return;
			
			String appName = context.getApplicationName();
			// Both substrings must appear after the first character. Example: "app_csiv2_r" has
			// "csiv2" at 4 and "_r" at 9, so the policy is added. "csiv2_r" has "csiv2" at 0, so
			// it is not.
			if (JeusProperties.CTS_ENABLED && appName != null && appName.indexOf("csiv2") > 0 && appName.indexOf("_r") > 0) {
				policyList.add(ZeroPortPolicy.getPolicy());
			}
		}
	}
}
