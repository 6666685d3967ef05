/*
 * Applies EJB security around each invocation unless the call is made while this bean's own EAR is
 * being deployed. Business and EJB-object calls get a caller security context and a JACC
 * EJBMethodPermission check; a configured run-as subject is applied to any invocation type. A
 * finally block clears whatever was set once the rest of the chain returns or fails, and one flag
 * per setting ensures that only what was actually set is cleared. Permission objects are cached
 * per bean method and interface type.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.security.Principal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.BeanInfo;
import jeus.management.j2ee.DeploymentContext;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.container.ejb.EJBSecurity;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB6;

public class SecurityInterceptor extends Interceptor {
	protected static JeusLogger logger = JeusLogger.getLogger(SecurityInterceptor.class.getName());

	protected BaseBeanContainer container;
	private BeanInfo beanInfo;
	private String beanName;
	/**
	 * Read once at construction; null means no run-as identity is applied.
	 */
	private Subject runAsPrincipal;

	/**
	 * No code here changes it, so caching is active whenever the invocation has an interface type.
	 */
	private boolean usePermissionCache = true;
	
	/**
	 * Each entry holds at most one permission per interface type for that method.
	 */
	private final ConcurrentMap<Method, EJBMethodPermissionList> permissionsCache = new ConcurrentHashMap<>();

	public SecurityInterceptor(BaseBeanContainer container) {
		this.container = container;
		this.beanInfo = container.getBeanInfo();
		this.beanName = beanInfo.getBeanName();
		this.runAsPrincipal = container.getRunAsSubject();
	}

	@Override
	public String getName() {
		return "SecurityInterceptor";
	}

	@Override
	public Object invoke(Invocation inv) throws Exception {
		boolean isSetEJBSecurityContext = false;
		boolean isSetRunAsIdentity = false;
		try {
			DeploymentContext deploymentContext = DeploymentContext.currentContext();
			// True only while a deployment is running on this thread and its EAR deployer is the
			// one this bean's module belongs to.
			boolean isLocalCallAtDeploymentTime = deploymentContext != null &&
					deploymentContext.getEARDeployer() != null &&
					deploymentContext.getEARDeployer() == container.getModuleDeployer().getEARDeployer();

			// Such calls skip both the identity setup and the permission check and go straight to
			// invokeNext, so the finally block has nothing to clear.
			if (deploymentContext == null || !isLocalCallAtDeploymentTime) {
				// permissions are checked only for business and EJB object method invocations
				if (inv.getType() == InvocationType.BUSINESS_METHOD || inv.getType() == InvocationType.EJBOBJECT_METHOD) {
					if (logger.isLoggable(JeusMessage_EJB6._4246_LEVEL)) {
						Principal p = EJBSecurity.getCurrentEJBPrincipal();
						if (p != null) {
							if (logger.isLoggable(JeusMessage_EJB6._4246_LEVEL)) {
								logger.logp(JeusMessage_EJB6._4246_LEVEL, "SessionContainer", "preInvoke",
										JeusMessage_EJB6._4246, p.getName());
							}
						} else if (logger.isLoggable(JeusMessage_EJB6._4247_LEVEL)) {
							logger.logp(JeusMessage_EJB6._4247_LEVEL, "SessionContainer", "preInvoke",
									JeusMessage_EJB6._4247);
						}
					}

					try {
						// set caller identity
						EJBSecurity.setEJBSecurityContext(beanInfo.getSecurityPolicyID(), inv.getInstance(),
								inv.getParameters(), null /*parametersSignature*/);
						// The flag is set only after the call succeeds, so the finally block never
						// clears a context this call did not set.
						isSetEJBSecurityContext = true;
					} catch (Exception ex) {
						EJBException ejbException = new EJBException(JeusMessageBundles.getMessage(JeusMessage_EJB._8023));
						ejbException.initCause(ex);
						throw ejbException;
					}

					// check caller permission
					checkPermission(inv);
				}

				try {
					// apply the run-as identity
					if (runAsPrincipal != null) {
						EJBSecurity.setEJBRunAsIdentity(runAsPrincipal);
						isSetRunAsIdentity = true;
					}
				} catch (Exception ex) {
					EJBAccessException ejbAccessException = new EJBAccessException(JeusMessageBundles.getMessage(JeusMessage_EJB._8024));
					ejbAccessException.initCause(ex);
					throw ejbAccessException;
				}
			}
			// Reached both after the checks pass and when they were skipped; a failed check has
			// already thrown an exception.
			return inv.invokeNext();

		} finally {
			// unset RunAs identity
			if (isSetRunAsIdentity) {
				// Errors while clearing are only logged, so they cannot replace the result or the
				// exception of the call. Run-as is cleared before the caller context, the reverse
				// of the order in which they were set.
				try {
					EJBSecurity.clearEJBRunAsIdentity();
				} catch (Throwable ex) {
					if (logger.isLoggable(JeusMessage_EJB12._9027_LEVEL)) {
						logger.log(JeusMessage_EJB12._9027_LEVEL, JeusMessage_EJB12._9027, ex);
					}
				}
			}
			// unset caller identity
			if (isSetEJBSecurityContext) {
				try {
					EJBSecurity.clearEJBSecurityContext();
				} catch (Throwable ex) {
					if (logger.isLoggable(JeusMessage_EJB12._9027_LEVEL)) {
						logger.log(JeusMessage_EJB12._9027_LEVEL, JeusMessage_EJB12._9027, ex);
					}
				}
			}
		}
	}

	@Override
	public int getPriority() {
		return INTERCEPTOR_1;
	}

	private void checkPermission(Invocation inv) {
		String methodIntf = null;
		// With a null interface type, methodIntf stays null and the permission is built fresh on
		// each call, outside the cache.
		MethodInterfaceType mit = inv.getMethodInterfaceType();
		if (mit != null) {
			methodIntf = mit.name();
		}
		Method beanMethod = inv.getMethod();
		EJBMethodPermission methodPermission;
		if (usePermissionCache && mit != null) {
			EJBMethodPermissionList permissionList = permissionsCache.get(beanMethod);
			if (permissionList == null) {
				permissionList = new EJBMethodPermissionList();
				// If another thread stored a list first, this call keeps using its own list, which
				// is then dropped; the permission check is the same either way.
				permissionsCache.putIfAbsent(beanMethod, permissionList);
			}

			// mit is not null here; a call without an interface type takes the uncached path.
			methodPermission = permissionList.get(mit);
			// Built lazily, once per method and interface type. Threads racing here may each build
			// one; put keeps the last, and all are built from the same arguments.
			if (methodPermission == null) {
				methodPermission = new EJBMethodPermission(beanName, methodIntf, beanMethod);
				permissionList.put(mit, methodPermission);
			}
		} else {
			methodPermission = new EJBMethodPermission(beanName, methodIntf, beanMethod);
		}

		try {
			// A denied permission becomes EJBAccessException, while a failure of the security
			// service itself becomes EJBException.
			EJBSecurity.checkEJBMethodPermission(methodPermission);
		} catch (jeus.security.base.SecurityException ex) {
			EJBAccessException ejbAccessException = new EJBAccessException(ex.getMessage());
			ejbAccessException.initCause(ex);
			throw ejbAccessException;
		} catch (ServiceException ex) {
			throw new EJBException("An internal error occurred during checkEJBMethodPermission", ex);
		}
	}

	/**
	 * One slot per interface type avoids a second map lookup. Types not named in the switches are
	 * not stored, and get returns null for them, so those calls rebuild the permission every time.
	 */
	private static class EJBMethodPermissionList {
		private EJBMethodPermission home;
		private EJBMethodPermission localHome;
		private EJBMethodPermission remote;
		private EJBMethodPermission local;
		private EJBMethodPermission serviceEndpoint;

		synchronized void put(MethodInterfaceType type, EJBMethodPermission permission) {
			switch (type) {
				case Home:
					home = permission;
					break;
				case LocalHome:
					localHome = permission;
					break;
				case Remote:
					remote = permission;
					break;
				case Local:
					local = permission;
					break;
				case ServiceEndpoint:
					serviceEndpoint = permission;
					break;
			}
		}

		/**
		 * get is not synchronized; if it reads a null slot, the permission is just built again and
		 * stored.
		 */
		EJBMethodPermission get(MethodInterfaceType type) {
			switch (type) {
				case Home:
					return home;
				case LocalHome:
					return localHome;
				case Remote:
					return remote;
				case Local:
					return local;
				case ServiceEndpoint:
					return serviceEndpoint;
				default:
					return null;
			}
		}
	}
}
