/*
 * Converts one parsed session-bean descriptor element into the container's SessionBeanInfo
 * metadata. process covers several areas: singleton dependencies and locks, timers, stateful init,
 * remove and synchronization methods, access and stateful timeouts, asynchronous methods,
 * transaction type, interceptor callbacks, environment references and run-as role, and finally
 * registers the bean's naming environment with the application. processInterfaces separately
 * records the home, component, business and no-interface views and the web-service endpoint. Both
 * use the class loader and moduleInfo kept by the superclass, and process expects the bean class
 * and session type to be set on the info before it runs.
 */
package jeus.ejb.metadata.descriptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ejb.LockType;

import jeus.container.namingenv.ApplicationNamingEnvManager;
import jeus.container.namingenv.EnvUtil;
import jeus.container.namingenv.EnvironmentDescriptorProcessor;
import jeus.container.namingenv.JndiEnvironmentRefsGroup;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.InvalidDescriptorException;
import jeus.deploy.ValidationException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.AccessTimeoutHolder;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.LockAttr;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.ClassUtil;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB5;
import jeus.xml.binding.j2ee.AccessTimeoutType;
import jeus.xml.binding.j2ee.AsyncMethodType;
import jeus.xml.binding.j2ee.ConcurrencyManagementTypeType;
import jeus.xml.binding.j2ee.ConcurrentLockTypeType;
import jeus.xml.binding.j2ee.ConcurrentMethodType;
import jeus.xml.binding.j2ee.DependsOnType;
import jeus.xml.binding.j2ee.EjbLinkType;
import jeus.xml.binding.j2ee.EmptyType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.HomeType;
import jeus.xml.binding.j2ee.InitMethodType;
import jeus.xml.binding.j2ee.LocalHomeType;
import jeus.xml.binding.j2ee.LocalType;
import jeus.xml.binding.j2ee.MethodParamsType;
import jeus.xml.binding.j2ee.NamedMethodType;
import jeus.xml.binding.j2ee.RemoteType;
import jeus.xml.binding.j2ee.RemoveMethodType;
import jeus.xml.binding.j2ee.SecurityIdentityType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.j2ee.StatefulTimeoutType;
import jeus.xml.binding.j2ee.TimerType;

/**
 * This class process session bean information.
 * It converts descriptor information into EJB spec metadata shape, SessionBeanInfo.
 */
public class SessionDescProcessor extends EJBDescProcessor {

	/**
	 * Hands the module to the superclass, whose moduleInfo is later read for the EJB version,
	 * metadata-complete flag and deployer.
	 */
	public SessionDescProcessor(ModuleInfo moduleInfo) {
		super(moduleInfo);
	}

	/**
	 * Reads the descriptor sections in a fixed order and writes each result into beanInfo,
	 * stopping at the first invalid entry with InvalidDescriptorException. Stateful-only sections
	 * run only when beanInfo reports a stateful bean, and singleton-only sections only for
	 * singletons.
	 */
	public void process(SessionBeanType session, SessionBeanInfo beanInfo) throws ValidationException {
		assert beanInfo != null;

		// The bean name is used only to build the error messages for the session synchronization
		// methods.
		String ejbName = session.getEjbName().getValue();

		Class beanClass = beanInfo.getBeanClass();
		if (beanClass == null) {
			throw new InvalidDescriptorException("<ejb-class> is not defined.");
		}
		if (beanInfo.getSessionType() == null) {
			throw new InvalidDescriptorException("<session-type> is not defined.");
		}

		boolean isStateful = beanInfo.isStateful();

		// processing <mapped-name>
		if (session.isSetMappedName()) {
			beanInfo.setMappedJndiName(session.getMappedName().getValue().trim());
		}

		ConcurrencyManagementTypeType concurrency = session.getConcurrencyManagementType();
		// Only the exact value "Bean" selects bean-managed concurrency; any other present value
		// sets it to false, and an absent element leaves beanInfo unchanged.
		if (concurrency != null)
			beanInfo.setBeanManagedConcurency(concurrency.getValue().equals("Bean"));

		if (beanInfo.isSingleton()) {
			// processing DependsOn Method
			DependsOnType dependsOn = session.getDependsOn();
			if (dependsOn != null) {
				List<EjbLinkType> ejbNames = dependsOn.getEjbName();

				String ejbName_;
				// The module URI is the base against which relative depends-on references are
				// resolved.
				String moduleUri = beanInfo.getModuleInfo().getEjbModuleDeployer().getModuleUri();
				String[] convertedEJbNames = new String[ejbNames.size()];
				for (int i = 0; i < ejbNames.size(); i++) {
					ejbName_ = ejbNames.get(i).getValue();
					// A reference containing "./" or "../" is made canonical relative to the
					// module URI; other names, such as a plain bean name, are stored as written,
					// and the array keeps the descriptor's order.
					if (ejbName_.contains("../") || ejbName_.contains("./")) {
						ejbName_ = EnvUtil.getCanonicalPath(moduleUri, ejbName_);
					}
					convertedEJbNames[i] = ejbName_;
				}
				beanInfo.setDependsOn(convertedEJbNames);
			}
			// processing ConcurrentMethod of RW-Locks
			List<ConcurrentMethodType> concurrentMethods = session.getConcurrentMethod();
			// Each concurrent-method entry may carry a lock type, an access timeout, or both; for
			// singletons both go into the lock table.
			for (ConcurrentMethodType method : concurrentMethods) {
				ConcurrentLockTypeType lock = method.getLock();
				LockType lockType = null;
				if (lock != null) {
					// The lock stays null when the element is absent, so the entry can still be
					// recorded for its timeout alone.
					lockType = convertStringToType(lock.getValue());
				}

				AccessTimeoutType accessTimeout = method.getAccessTimeout();
				// -1 doubles as "not given": an explicit -1 with no unit and no lock produces no
				// table entry, while anything below -1 is rejected.
				long timeout = -1L;
				TimeUnit timeunit = null;
				if (accessTimeout != null) {
					if (accessTimeout.getTimeout() != null) {
						timeout = accessTimeout.getTimeout().getValue().longValue();
						if (timeout < -1) {
							throw new InvalidDescriptorException(" AccessTimeout values less than -1 are not valid. ", beanInfo.getModuleId(), beanInfo.getBeanName());
						}
					}
					if (accessTimeout.getUnit() != null) {
						timeunit = convertStringToUnit(accessTimeout.getUnit().getValue());
					}
				}

				// An entry is stored only when at least one of lock, timeout or unit was given;
				// the timeout keeps its own unit here rather than being converted to milliseconds.
				if (lockType != null || timeout != -1L || timeunit != null) {
					LockAttr attr = new LockAttr(lockType, timeout, timeunit);
					NamedMethodType m = method.getMethod();
					jeus.xml.binding.j2ee.String name = m.getMethodName();
					MethodParamsType methodParams = m.getMethodParams();
					try {
						// The parameter type names are resolved through the module class loader,
						// so a parameter class that cannot be loaded fails the whole bean.
						beanInfo.getLockTable().set(name.getValue(),
								ClassUtil.getMethodParameters(methodParams,
										loader), null, attr);
					} catch (ClassNotFoundException e) {
						throw new InvalidDescriptorException(e);
					}
				}
			}

		}

		// processing timeout-method and schedule methods
		if (!beanInfo.isTimeoutCallbackMethodProcessed()) {
			processTimeoutMethod(session.getTimeoutMethod(), beanClass, beanInfo, loader);

			if (session.isSetTimer()) {
				List<TimerType> timerList = session.getTimer();
				for (TimerType timerType : timerList) {
					processScheduleMethod(timerType, beanClass, beanInfo, loader);
				}
			}
		}

		if (isStateful) {
			// processing init-method
			List<InitMethodType> initMethodList = session.getInitMethod();
			// Each init-method pairs a create method name with the bean method(s) that match its
			// bean-method element.
			for (InitMethodType initMethod : initMethodList) {
				try {
					String createMethodName = initMethod.getCreateMethod().getMethodName().getValue()
							.trim();
					ArrayList<Method> methods = getMethod(beanClass, initMethod.getBeanMethod(),
							true);
					for (Method beanMethod : methods) {
						// An empty create-method name is stored as null; any other name must start
						// with "create", so "createWithId" passes and "init" is rejected. The
						// check runs once per matched bean method, so every overload receives the
						// same create name.
						if (createMethodName.equals("")) {
							createMethodName = null;
						} else if (!createMethodName.startsWith("create")) {
							throw new InvalidDescriptorException(
									"The create method must start with 'create'.");
						}
						beanInfo.addInitMethod(createMethodName, beanMethod);
					}
				} catch (NoSuchMethodException e) {
					throw new InvalidDescriptorException(e);
				}
			}

			// processing remove-method
			List<RemoveMethodType> removeList = session.getRemoveMethod();
			if (removeList != null && removeList.size() > 0) {
				for (RemoveMethodType remove : removeList) {
					try {
						ArrayList<Method> methods = getMethod(beanClass, remove.getBeanMethod(), true);
						for (Method m : methods) {
							// The retain-if-exception flag starts from what beanInfo already holds
							// for that method and is replaced only when the descriptor sets it
							// explicitly.
							boolean retainIfException = beanInfo.retainIfException(m);
							if (remove.isSetRetainIfException()) {
								retainIfException = remove.getRetainIfException().isValue();
							}
							beanInfo.addRemoveMethod(m, retainIfException);
						}
					} catch (NoSuchMethodException e) {
						throw new InvalidDescriptorException(e);
					}
				}
			}

			// For each session synchronization callback, exactly one matching bean method is
			// recorded; no match leaves the callback unset and more than one match raises an
			// error.
			try {
				if (session.getAfterBeginMethod() != null) {
					ArrayList<Method> afterBegin = getMethod(beanClass,
							session.getAfterBeginMethod(), false);
					if (afterBegin != null && afterBegin.size() == 1) {
						beanInfo.setAfterBegin(afterBegin.get(0));
					} else if (afterBegin.size() > 1) {
						throw new InvalidDescriptorException("There must be multiple afterBegin methods in a bean: " + ejbName);
					}
				}

				if (session.getBeforeCompletionMethod() != null) {
					ArrayList<Method> beforeCompletion = getMethod(beanClass,
									session.getBeforeCompletionMethod(), false);
					if (beforeCompletion != null && beforeCompletion.size() == 1) {
						beanInfo.setBeforeCompletion(beforeCompletion.get(0));
					} else if (beforeCompletion.size() > 1) {
						throw new InvalidDescriptorException("There must be multiple beforeCompletion methods in a bean: " + ejbName);
					}
				}

				if (session.getAfterCompletionMethod() != null) {
					ArrayList<Method> afterCompletion = getMethod(beanClass, session.getAfterCompletionMethod(), false);
					if (afterCompletion != null && afterCompletion.size() == 1) {
						beanInfo.setAfterCompletion(afterCompletion.get(0));
					} else if (afterCompletion.size() > 1) {
						throw new InvalidDescriptorException("There must be multiple afterCompletion methods in a bean: " + ejbName);
					}
				}
			} catch (NoSuchMethodException e) {
				throw new InvalidDescriptorException(e);
			}

			// processing ConcurrentMethod of AccessTimeouts
			List<ConcurrentMethodType> concurrentMethods = session.getConcurrentMethod();
			// For stateful beans only the access timeout of a concurrent-method entry is used; its
			// lock element is not read.
			for (ConcurrentMethodType method : concurrentMethods) {
				AccessTimeoutType accessTimeout = method.getAccessTimeout();
				long timeout = -1L;
				TimeUnit timeunit = null;
				if (accessTimeout != null) {
					if (accessTimeout.getTimeout() != null) {
						timeout = accessTimeout.getTimeout().getValue().longValue();
						if (timeout < -1) {
							throw new InvalidDescriptorException(" AccessTimeout values less than -1 are not valid. ", beanInfo.getModuleId(), beanInfo.getBeanName());
						}
					}
					if (accessTimeout.getUnit() != null) {
						timeunit = convertStringToUnit(accessTimeout.getUnit().getValue());
					}
				}

				// The same -1 and null sentinel rule as above decides whether an
				// AccessTimeoutHolder entry is written.
				if (timeout != -1L || timeunit != null) {
					NamedMethodType m = method.getMethod();
					jeus.xml.binding.j2ee.String name = m.getMethodName();
					MethodParamsType methodParams = m.getMethodParams();
					AccessTimeoutHolder attr = new AccessTimeoutHolder(timeout, timeunit);
					try {
						beanInfo.getAccesTimeoutTable().set(name.getValue(),
								ClassUtil.getMethodParameters(methodParams,
										loader), null, attr);
					} catch (ClassNotFoundException e) {
						throw new InvalidDescriptorException(e);
					}
				}
			}

			StatefulTimeoutType sfTo = session.getStatefulTimeout();
			long timeout = -1L;
			TimeUnit timeunit = null;
			if (sfTo != null) {
				// The stateful timeout must be at least -1, otherwise the bundled EJB message is
				// thrown with the module id and bean name.
				timeout = sfTo.getTimeout().getValue().longValue();
				if (timeout < -1) {
					throw new InvalidDescriptorException(JeusMessageBundles.getMessage(JeusMessage_EJB5._3501,
							beanInfo.getModuleId(), beanInfo.getBeanName()));
				}

				timeunit = convertStringToUnit(sfTo.getUnit().getValue());
				// Positive values are converted to milliseconds, for example 5 Minutes gives
				// 300000; 0 and -1 are stored unchanged, so their meaning does not depend on the
				// unit.
				if (timeout > 0) {
					timeout = timeunit.toMillis(timeout);
				}
				beanInfo.setStatefulTO(timeout);
			}

			// passivation-capable
			if (session.isSetPassivationCapable()) {
				// Passivation capability is copied only when the element is present, otherwise
				// beanInfo keeps its existing setting.
				beanInfo.setPassivationCapable(session.isPassivationCapable());

			}
		}// end-if(isStateful)

		// Asynchronous methods and the transaction type apply to every session type, not only
		// stateful or singleton beans.
		processAsynchMethod(session, beanInfo);

		processTransactionType(session.getTransactionType(), beanInfo);

		// Around-invoke and lifecycle callbacks declared on the bean itself are attached to the
		// bean-class interceptor info rather than to a separate interceptor class.
		InterceptorInfo beanClsInterceptorInfo = beanInfo.getBeanClassInterceptorInfo();
		if (session.isSetAroundInvoke()) {
			processAroundInvokeMethod(session.getAroundInvoke(), beanClass, beanClsInterceptorInfo);
		}
		if (session.isSetPostConstruct()) {
			processLifecycleCallbackMethod(CallbackType.POST_CONSTRUCT, session.getPostConstruct(), null, beanClass, beanClsInterceptorInfo);
		}
		if (session.isSetPreDestroy()) {
			processLifecycleCallbackMethod(CallbackType.PRE_DESTROY, session.getPreDestroy(), null, beanClass, beanClsInterceptorInfo);
		}
		// Passivation callbacks are registered only for stateful beans; the descriptor's
		// pre-passivate and post-activate entries are ignored otherwise.
		if (isStateful) {
			if (session.isSetPrePassivate()) {
				processLifecycleCallbackMethod(CallbackType.PRE_PASSIVATE, session.getPrePassivate(), null, beanClass, beanClsInterceptorInfo);
			}
			if (session.isSetPostActivate()) {
				processLifecycleCallbackMethod(CallbackType.POST_ACTIVATE, session.getPostActivate(), null, beanClass, beanClsInterceptorInfo);
			}
		}

		// The existing naming environment is given to EnvironmentDescriptorProcessor, and its
		// result replaces the one on beanInfo afterwards.
		NamingEnvironment env = beanInfo.getBeanNamingEnvironment();

		JndiEnvironmentRefsGroup envRefs = new JndiEnvironmentRefsGroup();

		envRefs.simpleEnvEntryList = session.getEnvEntry();
		envRefs.ejbRefList = session.getEjbRef();
		envRefs.ejbLocalRefList = session.getEjbLocalRef();
		// Service references take part in environment processing only for EJB versions above 2.1,
		// such as 3.0; setServiceRefs below receives them regardless of version.
		if (moduleInfo.getEjbVersion() > 2.1d) {
			envRefs.serviceRefList = session.getServiceRef();
		}
		envRefs.resourceRefList = session.getResourceRef();
		envRefs.resourceEnvRefList = session.getResourceEnvRef();
		envRefs.messageDestinationRefList = session.getMessageDestinationRef();
		envRefs.persistenceContextRefList = session.getPersistenceContextRef();
		envRefs.persistenceUnitRefList = session.getPersistenceUnitRef();
		envRefs.dataSourceList = session.getDataSource();
		envRefs.mailSessionList = session.getMailSession();
		envRefs.jmsConnectionFactoryList = session.getJmsConnectionFactory();
		envRefs.jmsDestinationList = session.getJmsDestination();

		// Bean connector data
		envRefs.connectionFactoryList = session.getConnectionFactory();
		envRefs.administeredObjectList = session.getAdministeredObject();
		EnvironmentDescriptorProcessor envProcessor = new EnvironmentDescriptorProcessor(env, loader);
		envProcessor.process(envRefs);

		beanInfo.setBeanNamingEnvironment(envProcessor.getNamingEnvironment());

		beanInfo.setServiceRefs(session.getServiceRef());
		beanInfo.setRoleLinkList(session.getSecurityRoleRef());

		SecurityIdentityType securityIdentity = session.getSecurityIdentity();
		// A run-as role is recorded only when a security-identity element exists and it sets
		// run-as.
		if ((securityIdentity != null) && securityIdentity.isSetRunAs()) {
			beanInfo.setRunAsRole(securityIdentity.getRunAs().getRoleName().getValue());
		}

		ApplicationNamingEnvManager appNamingEnvManager = moduleInfo.getEjbModuleDeployer().getAppNamingEnvManager();
		// Registration happens only for metadata-complete modules with an application naming
		// manager. An EJB packaged in a WAR shares the module environment under the module name;
		// otherwise the component environment is keyed "_" + module id + "/" + bean name, for
		// example "_m1/Cart".
		if (moduleInfo != null && moduleInfo.isMetadataComplete() && appNamingEnvManager != null) {
			if (moduleInfo.getEjbModuleDeployer().isEjbInWar()) { // EJBinWar
				appNamingEnvManager.addModuleNamingEnvironment(moduleInfo.getEjbModuleDeployer().getModuleName(), beanInfo.getBeanNamingEnvironment());
			} else {
				appNamingEnvManager.addCompNamingEnvironment("_" + moduleInfo.getModuleId() + "/" + beanInfo.getBeanName(), beanInfo.getBeanNamingEnvironment(), moduleInfo.getEjbModuleDeployer().getModuleName());
			}
		}
	}

	/**
	 * Records the client views declared in the descriptor; unlike process, it has no precondition
	 * on the bean class or session type.
	 */
	public void processInterfaces(SessionBeanType session, SessionBeanInfo beanInfo) throws InvalidDescriptorException {
		String ejbName = session.getEjbName().getValue();
		boolean isStateful = beanInfo.isStateful();

		// <home> ,<local-home>, <remote> and <local> element
		HomeType homeType = session.getHome();
		if (homeType != null) {
			beanInfo.setEJBHomeClassName(homeType.getValue());
		}

		LocalHomeType localHomeType = session.getLocalHome();
		if (localHomeType != null) {
			beanInfo.setEJBLocalHomeClassName(localHomeType.getValue());
		}

		RemoteType remoteType = session.getRemote();
		if (remoteType != null) {
			beanInfo.setEJBObjectClassName(remoteType.getValue());
		}

		LocalType localType = session.getLocal();
		if (localType != null) {
			beanInfo.setEJBLocalObjectClassName(localType.getValue());
		}

		// <business-local> and <business-remote> element
		try {
			List<FullyQualifiedClassType> bizLocalList = session.getBusinessLocal();
			// getClassesOf loads each listed interface; a null result is skipped, and a load
			// failure is rethrown with the EJB name prepended to the message.
			Class[] localBiz = getClassesOf(bizLocalList);
			if (localBiz != null) {
				for (Class intf : localBiz) {
					beanInfo.addLocalBusinessInterface(intf);
				}
			}

			List<FullyQualifiedClassType> bizRemoteList = session.getBusinessRemote();
			Class[] remoteBiz = getClassesOf(bizRemoteList);
			if (remoteBiz != null) {
				for (Class intf : remoteBiz) {
					beanInfo.addRemoteBusinessInterface(intf);
				}
			}
		} catch (ClassNotFoundException e) {
			throw new InvalidDescriptorException("EJB " + ejbName + ": " + e.getMessage(), e);
		}

		// <local-bean>
		EmptyType localbean = session.getLocalBean();
		// The local-bean element is empty, so its mere presence marks the bean as exposing a
		// no-interface view.
		if (localbean != null) {
			beanInfo.setLocalBean(true);
		}

		// if stateful, service-endpoint will not be used.
		if (!isStateful) {
			FullyQualifiedClassType endpoint = session.getServiceEndpoint();
			if (endpoint != null) {
				beanInfo.setServiceEndpoint(endpoint.getValue());
			}
		}
	}

	/**
	 * Marks each async-method entry, identified by name and resolved parameter types, as
	 * asynchronous in the bean's async mode table.
	 */
	private void processAsynchMethod(SessionBeanType session, SessionBeanInfo beanInfo) throws ValidationException {
		List<AsyncMethodType> asyncMethods = session.getAsyncMethod();
		for (AsyncMethodType method : asyncMethods) {

			try {
				// Parameter types are loaded through the module class loader; a missing class
				// fails the bean with InvalidDescriptorException.
				beanInfo.getAsyncModeTable().set(method.getMethodName().getValue(), ClassUtil.getMethodParameters(method.getMethodParams(), loader),
						null, null, Boolean.TRUE);
			} catch (ClassNotFoundException e) {
				throw new InvalidDescriptorException(e);
			}
		}
	}

	// ################### Util
	private LockType convertStringToType(String value) {
		// The match is exact and case-sensitive: only "Read" gives READ, and any other string,
		// including "read", yields WRITE.
		if (value.equals("Read")) {
			return LockType.READ;
		} else {
			return LockType.WRITE;
		}
	}

	private TimeUnit convertStringToUnit(String value) {
		// Descriptor unit names are matched exactly and case-sensitively, and any unrecognised
		// string falls back to MINUTES, so "seconds" is treated as minutes.
		if (value.equals("Days")) {
			return TimeUnit.DAYS;
		} else if (value.equals("Hours")) {
			return TimeUnit.HOURS;
		} else if (value.equals("Minutes")) {
			return TimeUnit.MINUTES;
		} else if (value.equals("Seconds")) {
			return TimeUnit.SECONDS;
		} else if (value.equals("Milliseconds")) {
			return TimeUnit.MILLISECONDS;
		} else if (value.equals("Microseconds")) {
			return TimeUnit.MICROSECONDS;
		} else if (value.equals("Nanoseconds")) {
			return TimeUnit.NANOSECONDS;
		}

		return TimeUnit.MINUTES;
	}

}
