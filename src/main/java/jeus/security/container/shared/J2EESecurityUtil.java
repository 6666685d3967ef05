/*
 * Builds and registers authorization policies for web and EJB modules, and runs bean methods as
 * the caller's subject. Policies are assembled into a domain Policy from annotation metadata,
 * standard descriptors and runtime descriptors. Permissions go into the resource part of the
 * Policy and runtime mappings into its role part. addPolicy and removePolicy apply a policy to the
 * repository while logged in as the code subject, with the application index pushed on the
 * execution context. runCode passes its target to the shared runner through thread-locals, which
 * must be set before Subject.doAs runs it.
 */
package jeus.security.container.shared;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.jacc.EJBMethodPermission;
import javax.security.jacc.EJBRoleRefPermission;

import jeus.container.security.EjbSecurityAnnotationInfo;
import jeus.container.security.MethodSecurityInfo;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.security.base.Domain;
import jeus.security.base.PermissionMap;
import jeus.security.base.Policy;
import jeus.security.base.PolicyFactory;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.ejb.XMLJ2EEEJBDDConverter;
import jeus.security.container.ejb.XMLJEUSEJBDDConverter;
import jeus.security.container.web.XMLJ2EEWebDDConverter;
import jeus.security.resource.RoleImpl;
import jeus.security.spi.AuthorizationRepositoryService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.JACCUtil;
import jeus.security.util.XMLConverter;
import jeus.util.ArrayListStack;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.WebAppType;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

public final class J2EESecurityUtil extends jeus.security.container.shared.SecurityUtil {
	/**
	 * These slots carry runCode's target into runner, because a PrivilegedExceptionAction takes no
	 * arguments. Being inheritable, they are also seen by threads started inside the call.
	 */
	private static final InheritableThreadLocal<Object> targetInstance = new InheritableThreadLocal<Object>();
	private static final InheritableThreadLocal<Method> targetMethod = new InheritableThreadLocal<Method>();
	private static final InheritableThreadLocal<Object[]> targetArguments = new InheritableThreadLocal<Object[]>();

	/**
	 * One shared action for all calls. It works only after runCode has filled the three slots on
	 * the current thread; if instance or method is missing it throws an exception instead of
	 * invoking.
	 */
	private static final PrivilegedExceptionAction runner = new PrivilegedExceptionAction() {
		@Override
		public Object run() throws Exception {
			Object instance = targetInstance.get();
			Method method = targetMethod.get();
			Object arguments = targetArguments.get();

			if(instance != null && method != null) {
				// A null argument array is treated as a call with no arguments.
				Object[] args = new Object[0];
				if (arguments != null)
					args = (Object[]) arguments;
				return method.invoke(instance, args);
			}

			throw new Exception(ErrorMsgManager.getErrorStringMessage(
					JeusMessage_Security_Exception._19));
		}
	};

	/**
	 * Returns the context one level under the current one for run-as. With two or more entries it
	 * takes the element at index size()-2, with exactly one it falls back to the current context,
	 * and with an empty stack it returns null.
	 */
	public static SecurityContext peekRunasSecurityContext() {
		ArrayListStack ctx = contextStack.get();
		if (!ctx.isEmpty()) {
			if (ctx.size() >= 2) {
				return (SecurityContext) ctx.get(ctx.size() - 2);
			} else {
				return currentSecurityContext.get();
			}
		}
		return null;
	}

	/*
		Invokes the method directly, or, when JACC is used, as the current subject.
	 */
	public static Object runCode(Object instance, final Method method, Object[] args) throws Throwable {
		// Without JACC the call is plain reflection, so an InvocationTargetException reaches the
		// caller unwrapped.
		if (!JACCUtil.isJACCUsed()) {
			return method.invoke(instance, args);
		} else {
			try {
				targetInstance.set(instance);
				targetMethod.set(method);
				targetArguments.set(args);
				// When there is no current subject, the action runs with a null JAAS subject.
				Subject s = SecurityCommonService.getCurrentSubject();
				return javax.security.auth.Subject.doAs(s == null ? null : s.toJAASSubject(), runner);
			} catch (PrivilegedActionException pae) {
				final Exception e = pae.getException();
				// Both wrappers are peeled off, so the caller sees the exception the target method
				// itself threw rather than the privilege or reflection wrapper.
				if (e instanceof InvocationTargetException) {
					throw e.getCause();
				} else {
					throw e;
				}
			}
		}
	}

	/**
	 * Returns a new empty context on every call, not the one on the thread's stack.
	 */
	public static SecurityContext getSecurityContext() {
		return new SecurityContext();
	}

	// ************** For Web ************************ //

	public static Policy makePolicy(
			String policyId, 
			WebAppType j2eeJaxbTree,
			Object jeusJaxbTree,
			XMLJ2EEWebDDConverter j2eeConv,
			XMLConverter jeusConv,
			String domainName)
					throws Exception {
		PermissionMap permissionMapFromWebXml;
		PermissionMap permissionMapFromJeusWebDdXml;


		// The web.xml permissions go into the resource policy keyed by policyId. The runtime
		// descriptor, when given, is unmarshalled into a second map that is added to the role
		// policy.
		permissionMapFromWebXml = j2eeConv.createPermissionMap(j2eeJaxbTree);

		permissionMapFromJeusWebDdXml = null;
		if (jeusJaxbTree != null) {
			permissionMapFromJeusWebDdXml = (PermissionMap) jeusConv.unmarshal(jeusJaxbTree);
		}

		Policy dpc = PolicyFactory.getPolicyImplInDomain(domainName);
		dpc.getResourcePolicy(policyId, true).add(permissionMapFromWebXml);
		dpc.getRolePolicy().add(permissionMapFromJeusWebDdXml);

		return dpc;
	}

	// ************** For EJB ************************ //

	private static PermissionMap completePolicyContextForEJBAnnotation(List beanInfos) {
		// Translates each bean's security annotations into one PermissionMap. Beans without
		// annotation info add nothing.
		PermissionMap pc = new PermissionMap();
		for (Object beanObj : beanInfos) {
			BeanInfo beanInfo = (BeanInfo) beanObj;
			EjbSecurityAnnotationInfo securityAnnotationInfo = beanInfo.getSecurityAnnotationInfo();
			if (securityAnnotationInfo != null) {
				String[] declareRoles = securityAnnotationInfo.getDeclaredRoles();
				List methodList = securityAnnotationInfo.getMethodList();
				for (Object methodObj : methodList) {
					MethodSecurityInfo methodSecurityInfo = (MethodSecurityInfo) methodObj;
					// DenyAll marks the permission excluded and PermitAll marks it unchecked.
					// RolesAllowed names become RoleImpl owners, and roleImpls stays null when no
					// roles are given.
					if (methodSecurityInfo.isSecuritySpecified()) {
						boolean excluded = methodSecurityInfo.isDenyAll();
						boolean unchecked = methodSecurityInfo.isPermitAll();
						String[] owner = methodSecurityInfo.getRolesAllowed();
						RoleImpl[] roleImpls = null;
						if (owner != null) {
							roleImpls = new RoleImpl[owner.length];
							for (int k = 0; k < owner.length; k++)
								roleImpls[k] = new RoleImpl(owner[k]);
						}

						Method method = methodSecurityInfo.getMethod();
						// Under the JACC CTS, a no-argument method is granted by name only. For
						// method ping the spec is "ping,Local", which leaves the parameter list
						// open and so matches every overload. Otherwise the Method form pins the
						// exact parameter types. Either way the same grant is repeated for all
						// five interface names.
						if (method.getParameterTypes().length == 0 && JACCUtil.isRunningJACCCTS()) {
							EJBMethodPermission perm = new EJBMethodPermission(
									beanInfo.getBeanName(), method.getName() + "," + "Local");
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), method.getName() + ","
									+ "LocalHome");
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), method.getName() + ","
									+ "Remote");
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), method.getName() + "," + "Home");
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), method.getName() + ","
									+ "ServiceEndpoint");
							pc.addPermission(perm, roleImpls, excluded, unchecked);
						} else {
							EJBMethodPermission perm = new EJBMethodPermission(beanInfo.getBeanName(), "Local", method);
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), "LocalHome", method);
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), "Remote", method);
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), "Home", method);
							pc.addPermission(perm, roleImpls, excluded, unchecked);
							perm = new EJBMethodPermission(beanInfo.getBeanName(), "ServiceEndpoint", method);
							pc.addPermission(perm, roleImpls, excluded, unchecked);
						}
					} else {
						// unspecified method of annotation.
						pc.addUnspecifiedMethodInfo(beanInfo.getBeanName(), methodSecurityInfo.getMethod());
					}
				}

				// Each declared role becomes an EJBRoleRefPermission owned by a role of the same
				// name, so a role-reference check with that name resolves to that role.
				for (String declareRole : declareRoles) {
					EJBRoleRefPermission perm = new EJBRoleRefPermission(beanInfo.getBeanName(), declareRole);
					pc.addPermission(perm, new Object[] { new RoleImpl(declareRole) }, false, false);
				}

			} // annotation setting complete.
		}

		return pc;
	}

	public static void addPolicy(final Policy dpc,
			final String domainName,
			final String applicationIndex)
					throws ServiceException, jeus.security.base.SecurityException {

		// The repository is changed as the code subject of the named domain, or of the default
		// domain when domainName is null. If login throws, nothing below runs and no logout
		// happens.
		if (domainName != null) {
			SecurityCommonService.loginCodeSubject(domainName); 
		} else {
			SecurityCommonService.loginCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName);
		}

		try {
			// The application index reaches the repository through the execution context. The
			// inner finally pops it before the outer finally logs out, so both are undone in
			// reverse order even when addPolicy throws.
			HashMap executionContextMap = new HashMap();
			executionContextMap.put("jeus.jndi.app.index", applicationIndex);

			ExecutionContext.push(executionContextMap);
			try {
				AuthorizationRepositoryService.addPolicy(dpc, true);
			} finally {
				ExecutionContext.pop();
			}
		} finally {
			SecurityCommonService.logout();
		}
	}

	public static void removePolicy(final String contextId,
			final String domainName,
			final String applicationIndex)
					throws ServiceException,
					jeus.security.base.SecurityException {

		// Uses the same login, execution-context and logout sequence as addPolicy, but removes the
		// policy registered under contextId.
		if (domainName != null) {
			SecurityCommonService.loginCodeSubject(domainName);
		} else {
			SecurityCommonService.loginCodeSubject(SecurityInstaller.getEnvironment().defaultDomainName);
		}
		try {
			HashMap executionContextMap = new HashMap();
			executionContextMap.put("jeus.jndi.app.index", applicationIndex);
			ExecutionContext.push(executionContextMap);

			try {
				AuthorizationRepositoryService.removePolicy(contextId, true);
			} finally {
				ExecutionContext.pop();								
			}
		} finally {
			SecurityCommonService.logout();
		}
	}

	public static Policy makePolicy(ModuleInfo moduleInfo, String domainName)
			throws Exception {
		PermissionMap permissionMap = null;

		// Annotation permissions are built first, and ejb-jar.xml permissions are then merged on
		// top of them.
		Policy dpc = PolicyFactory.getPolicyImplInDomain(domainName);

		permissionMap = completePolicyContextForEJBAnnotation(moduleInfo.getBeanList());

		EjbJarType j2eeJaxbTree = moduleInfo.getStandardDD();
		if (j2eeJaxbTree != null) {
			XMLJ2EEEJBDDConverter j2eeConv = new XMLJ2EEEJBDDConverter();
			if (permissionMap != null) {
				permissionMap.add((PermissionMap) j2eeConv.unmarshal((Object) j2eeJaxbTree));

				// Every method that ejb-jar.xml names in a method permission is taken off the
				// annotations' unspecified list, so the descriptor's setting decides for that bean
				// and method.
				if (!permissionMap.getMethodPermissionFromXML().isEmpty()) {
					Set<String> beanNameSet = permissionMap.getMethodPermissionFromXML().keys();
					Iterator beanNameIterator = beanNameSet.iterator();

					while (beanNameIterator.hasNext()) {
						String beanName = (String) beanNameIterator.next();

						Collection<String> methodNameSet = (Collection<String>) permissionMap.getMethodPermissionFromXML()
								.get(beanName);
						Iterator methodNameIterator = methodNameSet.iterator();

						while (methodNameIterator.hasNext()) {
							String methodName = (String) methodNameIterator.next();
							permissionMap.removeUnspecifiedMethod(beanName, methodName);
						}
					}
				}

			} else {
				permissionMap = (PermissionMap) j2eeConv.unmarshal((Object) j2eeJaxbTree);
			}
		}

		// The merged map goes into the resource policy keyed by the application name, while the
		// runtime descriptor's map goes into the role policy.
		dpc.getResourcePolicy(moduleInfo.getAppName(), true).add(permissionMap);

		// Runtime security policy
		JeusEjbDdType jeusJaxbTree = moduleInfo.getRuntimeDD();
		if (jeusJaxbTree != null) {
			XMLJEUSEJBDDConverter jeusConv = new XMLJEUSEJBDDConverter();
			dpc.getRolePolicy().add( (PermissionMap) jeusConv.unmarshal((Object) jeusJaxbTree) );
		}

		return dpc;
	}

	public static String getIdentityFromRunAsRole(String runAsRole, String securityDomain, String policyID) {
		String userPrincipal = null;

		// Login happens before the try, so a login failure throws without a logout. Once inside
		// the try, the finally logs out on every path, including the early null return.
		SecurityCommonService.loginCodeSubjectWithRuntimeException(securityDomain);

		Policy policy=null;
		try {
			policy = AuthorizationRepositoryService.getPolicy(
					securityDomain != null ? Domain.getDomain(securityDomain) : null, policyID);

			// Only the first owner of the run-as role is used; with several owners, the pick
			// follows the collection's iteration order. No owner yields null.
			Collection principals = policy.getRoleOwners(runAsRole);
			if (principals == null || principals.isEmpty())
				return null; 

			Object[] objs = principals.toArray();
			Object object = objs[0];
			// An owner that is not a Principal raises a JeusRuntimeException, which the catch
			// below wraps once more like every other failure.
			if (!(object instanceof Principal)) {
				throw new JeusRuntimeException(ErrorMsgManager.getErrorStringMessage(
						JeusMessage_Security_Exception._20   ,
						object.toString()));
			}
			userPrincipal = ((Principal) object).getName();	
		} catch(Exception e) {
			throw new JeusRuntimeException(e);
		} finally {
			SecurityCommonService.logoutWithRuntimeException();
		}

		return userPrincipal;
	}

	public static boolean isJaspicTest = false;
}
