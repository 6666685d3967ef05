/*
 * Abstract base for bean containers that turns a bean's descriptor pair into a running, reachable
 * container. The constructor stores the descriptor and transaction map and fills environmentMap.
 * initEJBBeanInfo loads the bean class and checks the ejbTimeout transaction attribute.
 * registerEnviroments binds java:comp/env entries, and registerEJBHome publishes the home through
 * JNDI, CosNaming and cluster links. start moves status from DEPLOYED through STARTING to RUNNING
 * or START_FAILED. The exported, localExported, iiopExported and isEnvRootUsed flags set during
 * registration decide what undeploy later removes, and subclasses supply the per-invocation and
 * transaction hooks.
 */
package jeus.ejb.container;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.ejb.TimedObject;
import javax.ejb.Timer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.jacc.EJBMethodPermission;
import javax.transaction.Transaction;

import jeus.container.resource.ResourceRefHelper;
import jeus.corba.COSNamingService;
import jeus.corba.ORBManager;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBLocalObjectBase;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.objectbase.EJBHomeImpl;
import jeus.ejb.bean.objectbase.EJBLocalHomeImpl;
import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.IIOPEJBMetaDataImpl;
import jeus.ejb.bean.objectbase.IIOPHomeHandleImpl;
import jeus.ejb.bean.objectbase.RMIEJBMetaDataImpl;
import jeus.ejb.bean.objectbase.RMIHomeHandleImpl;
import jeus.ejb.client.EJBLoaderFinder;
import jeus.ejb.compiler.BeanInfo;
import jeus.ejb.ejbserver.containerinfo.ContainerInfo;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.jndi.jns.common.DynamicLinkRef;
import jeus.jndi.jns.common.PropertyLinkRef;
import jeus.jndi.jns.delegate.BindingLogicalNamespace;
import jeus.jndi.objectfactory.CosNamingResource;
import jeus.jndi.objectfactory.CosNamingResourceFactory;
import jeus.security.base.Subject;
import jeus.security.resource.PrincipalImpl;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TxHelper;
import jeus.util.ExecutionContext;
import jeus.util.JeusException;
import jeus.util.JeusPort;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB3;
import jeus.util.message.JeusMessage_EJB4;
import jeus.webservices.api.EWSProvider;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.ResAuthType;
import jeus.xml.binding.j2ee.ResSharingScopeType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.RoleNameType;
import jeus.xml.binding.j2ee.RunAsType;
import jeus.xml.binding.j2ee.SecurityIdentityType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.ExportIiopType;

import org.omg.PortableServer.POA;

/**
 * This is an superclass of all EJB container in JEUS.
 */
public abstract class Container extends AbstractContainer {
	/**
	 * Descriptor pair for this bean; the source of class names, JNDI names, environment and
	 * reference entries, the run-as name and the export-IIOP settings used below.
	 */
	protected BeanPair deployD;
	protected ClusteringType clusterDesc;

	protected Class ejbHomeImplClass;
	protected Class ejbLocalHomeImplClass;
	/**
	 * ejbLocalObjectImplClass is instantiated by getEJBLocalObjectStub, and the name of
	 * ejbHomeClass goes into the JNDI references, handles and metadata built here.
	 */
	protected Class ejbObjectImplClass;
	protected Class ejbLocalObjectImplClass;
	protected Class ejbHomeClass;
	protected Class ejbLocalHomeClass;
	protected Class ejbObjectClass;
	protected Class ejbLocalObjectClass;

	/**
	 * These three are resolved only when isUseAccessControl is true in initEJBBeanInfo; otherwise
	 * they stay null.
	 */
	Method removeMethod;
	public Method methodEjbPassivateObj;
	protected Method methodEjbActivateObj;

	/**
	 * getEJBHome returns ejbLocalizedHomeImpl when local invocation is optimized and ejbHomeImpl
	 * otherwise, and registerEJBHome binds the matching object; stopService unexports ejbHomeImpl
	 * and undeploy unexports ejbLocalizedHomeImpl.
	 */
	protected EJBHomeImpl ejbHomeImpl;
	protected EJBHomeImpl ejbLocalizedHomeImpl;
	protected EJBLocalHomeImpl ejbLocalHomeImpl;

	/**
	 * The IIOP handle and metadata are built only when exportIIOP is set, so they stay null
	 * otherwise; the getters below pick between the RMI and IIOP variants.
	 */
	protected RMIHomeHandleImpl homeHandleImpl_rmi;
	protected IIOPHomeHandleImpl homeHandleImpl_iiop;
	protected RMIEJBMetaDataImpl ejbMetaDataImpl_rmi;
	protected IIOPEJBMetaDataImpl ejbMetaDataImpl_iiop;

	/**
	 * Set by registerEnviroments to "_" + moduleId + "/" + beanName, e.g. module "m1" and bean
	 * "Acct" give "_m1/Acct"; it is passed to the web services provider for service references.
	 */
	public String envRoot;
	/**
	 * Turned on by every bind helper and by the service-ref and UserTransaction branches;
	 * unregisterEnvironments destroys java:comp/env only when it is true.
	 */
	private boolean isEnvRootUsed;
	public String appName;

	/**
	 * Holds the application, module and component names, the logger, the class loader and, for EAR
	 * modules, an EAR flag; start pushes it onto ExecutionContext and getContextMap hands it out.
	 */
	protected HashMap environmentMap = new HashMap();

	/**
	 * When true, registerEnviroments binds java:comp/UserTransaction and initEJBBeanInfo skips the
	 * ejbTimeout attribute check.
	 */
	public boolean isBeanManagedTx;

	protected Map transactionInfo;

	/**
	 * Written only by initEJBBeanInfo and only for TimedObject beans; it is NotSupported whenever
	 * no transaction map is given.
	 */
	protected int ejbTimeoutTxType;

	/**
	 * undeploy unbinds exportName and removes its loader only when this is true.
	 */
	private boolean exported; // for JNDI export

	/**
	 * undeploy unbinds localExportName from the local bindings only when this is true.
	 */
	private boolean localExported; // for local JNDI export

	/**
	 * undeploy unbinds exportName from the CosNaming context only when this is true.
	 */
	private boolean iiopExported; // for IIOP CosNaming Export

	/**
	 * Stores the descriptor pair and transaction map and seeds environmentMap; the superclass
	 * constructor runs first and provides applicationName, moduleName, beanName, logger and
	 * loader.
	 */
	Container(EntityBeanInfo beanInfo, Map transactionInfo,
			ArchiveClassLoader loader, String securityDomain)
			throws ContainerException {
		super(beanInfo, loader, securityDomain);

		this.deployD = beanInfo.getBeanPair();
		this.transactionInfo = transactionInfo;

		environmentMap.put("jeus.jndi.app.name",
				this.applicationName);
		environmentMap.put("jeus.jndi.module.name", this.moduleName);
		environmentMap
				.put("jeus.jndi.component.name", this.beanName);

		environmentMap.put("jeus.logger", logger);

		environmentMap.put("jeus.contextloader", loader);

		EJBModuleDeployer ejbModuleDeployer = beanInfo.getModuleInfo()
				.getEjbModuleDeployer();
		// The EAR flag is added only for modules inside an EAR; for standalone modules the key is
		// absent rather than false.
		if (ejbModuleDeployer.isBelongToEAR()) {
			environmentMap
					.put("jeus.jndi.ear", Boolean.valueOf(true));
		}

		if (logger.isLoggable(JeusMessage_EJB4._3060_LEVEL))
			logger.log(JeusMessage_EJB4._3060_LEVEL, JeusMessage_EJB4._3060,
					deployD.toConfigString());
	}

	/**
	 * Loads the bean class through the module loader and resolves the lifecycle and timeout
	 * methods by public no-argument or Timer signature. A missing class becomes ContainerException
	 * 2868, and any missing method becomes 2869, both carrying module id and bean name.
	 */
	protected final void initEJBBeanInfo(Map transactionInfo)
			throws ContainerException {
		try {
			// load the bean class.
			String beanClassName = deployD.getFullEJBBeanClassName();
			beanClass = loader.loadClass(beanClassName);

			// getMethod finds only public methods, inherited ones included, so a bean lacking a
			// public ejbRemove, ejbActivate or ejbPassivate fails deployment here.
			if (isUseAccessControl) {
				removeMethod = beanClass.getMethod("ejbRemove",
						EJBServerUtils.null_classes);
				methodEjbActivateObj = beanClass.getMethod("ejbActivate",
						EJBServerUtils.null_classes);
				methodEjbPassivateObj = beanClass.getMethod("ejbPassivate",
						EJBServerUtils.null_classes);
			}

			// TimedObject implementation ?
			if (TimedObject.class.isAssignableFrom(beanClass)) {
				// yes... check tx demarcation for ejbTimeout method.
				ejbTimeoutMethod = beanClass.getMethod("ejbTimeout",
						new Class[] { Timer.class });

				/*
				 * if absent tx attribute for ejbTimeout, use unspecified tx
				 * attribute.
				 */
				if (transactionInfo != null) {
					// Resolves the attribute for ejbTimeout from the transaction map, passing the
					// descriptor's unspecified-transaction type and NotSupported; the int result
					// also indexes TransactionInfo.state to name the attribute in the error below.
					ejbTimeoutTxType = BeanInfo.getTxAttributeWithTxInfo(
							ejbTimeoutMethod,
							BeanInfo.TYPE_BEAN,
							transactionInfo,
							TransactionInfo.getTransactionType(deployD
									.getUnspecifiedTransactionType()), TransactionInfo.NotSupported);

					// a container-managed ejbTimeout accepts only RequiresNew
					// and NotSupported; any other attribute is rejected.
					if (!isBeanManagedTx
							&& (ejbTimeoutTxType != TransactionInfo.RequiresNew && ejbTimeoutTxType != TransactionInfo.NotSupported)) {
						// For example, a container-managed bean whose ejbTimeout resolves to
						// Required is logged and rejected with ContainerException 2863 naming that
						// state; a bean-managed bean is never rejected here.
						if (logger.isLoggable(JeusMessage_EJB3._2863_LEVEL))
							logger.log(JeusMessage_EJB3._2863_LEVEL,
									JeusMessage_EJB3._2863, this.moduleId,
									beanName, TransactionInfo.state[ejbTimeoutTxType]);

						throw new ContainerException(JeusMessageBundles.getMessage(JeusMessage_EJB3._2863, this.moduleId,
								beanName, TransactionInfo.state[ejbTimeoutTxType]));
					}
				} else
					ejbTimeoutTxType = TransactionInfo.NotSupported;
			}
		} catch (ClassNotFoundException ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2868, new String[] {this.moduleId, beanName});
		} catch (NoSuchMethodException ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2869, new String[] {this.moduleId, beanName});
		}
	}

	/**
	 * Binds the bean's naming environment in a fixed order: env entries, EJB refs, local EJB refs,
	 * resource refs, resource-env refs and message destination refs, then service refs through the
	 * provider and finally UserTransaction. Any Throwable from a helper, including runtime
	 * exceptions, is wrapped as ContainerException 2942; the context built here is used only by
	 * bindResourceRef to look up a parent context.
	 */
	protected final void registerEnviroments() throws ContainerException {
		try {
			Hashtable envs = getLocalJndiEnvironment();

			InitialContext ctx = new InitialContext(envs);

			envRoot = "_" + moduleId + "/" + beanName;

			List<EnvEntryType> envList = deployD.getEnvs();
			List<EjbRefType> ejbRefList = deployD.getEJBRefs();
			List<EjbLocalRefType> ejbLocalRefList = deployD.getEJBLocalRefs();
			List<ResourceRefType> resourceRefList = deployD.getResourceRefs();
			List<ResourceEnvRefType> resourceEnvRefList = deployD
					.getResourceEnvRefs();
			List serviceRefPairList = deployD
					.getServiceRefPairs();
			List<MessageDestinationRefType> messageDestinationRefList = deployD
					.getMessageDestinationRefs();

			for (EnvEntryType envEntry : envList) {
				bindEnvEntry(envEntry);
			}

			for (EjbRefType envEntry : ejbRefList) {
				bindEjbRef(envEntry);
			}

			for (EjbLocalRefType envEntry : ejbLocalRefList) {
				bindEjbLocalRef(envEntry);
			}

			for (ResourceRefType envEntry : resourceRefList) {
				bindResourceRef(envEntry, ctx);
			}

			for (ResourceEnvRefType envEntry : resourceEnvRefList) {
				bindResourceEnvRef(envEntry);
			}

			for (MessageDestinationRefType envEntry : messageDestinationRefList) {
				bindMessageDestinationRef(envEntry);
			}

			// service references are bound by the web services provider
			EWSProvider provider = EWSProvider.getProvider();
			// With no provider registered, service references are not bound and
			// isWebserviceConsumer is left as it was; isEnvRootUsed is raised only when the
			// provider reports that it bound something.
			if (provider != null)
				if (provider.bindServiceRefs(envRoot, serviceRefPairList,
						loader)) {
					isEnvRootUsed = true;
					isWebserviceConsumer = true;
				}

			// rebind replaces any earlier binding, so a repeated registration does not fail on an
			// existing UserTransaction name.
			if (isBeanManagedTx) {
				isEnvRootUsed = true;
				BindingLogicalNamespace.rebind("java:comp/UserTransaction",
						TxHelper.getUserTransaction());
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2942,
					new String[] { this.moduleId, beanName });
		}
	}

	/**
	 * Builds a new table on each call with the same three flags, so no caller sees another's
	 * changes; every bind helper passes it to BindingLogicalNamespace.rebind.
	 */
	private Hashtable getLocalJndiEnvironment() {
		Hashtable envs = new Hashtable();
		envs.put("jeus.jndi.jns.forcedbindings",
				"true");
		envs.put("jeus.jndi.jns.localbindings",
				"true");
		envs.put("jeus.jndi.jns.localcontextbindings",
				"false");
		return envs;
	}

	/**
	 * Binds java:comp/env/<ref> as a JNDI LinkRef to the name the descriptor resolves, so a lookup
	 * is redirected to that target; e.g. ref "jms/Q" mapped to "MyQueue" links java:comp/env/jms/Q
	 * to "MyQueue".
	 */
	private void bindResourceEnvRef(ResourceEnvRefType envEntry)
			throws EJBDescriptorValidationException, NamingException {
		String ref = envEntry.getResourceEnvRefName().getValue();

		String jndiName = deployD.getJndiName(envEntry);

		isEnvRootUsed = true;
		BindingLogicalNamespace.rebind("java:comp/env/" + ref, new LinkRef(
				jndiName), getLocalJndiEnvironment());
	}

	/**
	 * Same linking scheme as resource-env refs, keyed by the message-destination-ref name.
	 */
	private void bindMessageDestinationRef(
			MessageDestinationRefType envEntry)
			throws EJBDescriptorValidationException, NamingException {

		String ref = envEntry.getMessageDestinationRefName().getValue();

		String jndiName = deployD.getJndiName(envEntry);

		isEnvRootUsed = true;
		BindingLogicalNamespace.rebind("java:comp/env/" + ref, new LinkRef(
				jndiName), getLocalJndiEnvironment());
	}

	/**
	 * Binds one resource reference under java:comp/env and then applies the res-auth rule; it is
	 * the only helper that also receives the InitialContext, which it needs to mark the parent
	 * context for application authentication.
	 */
	private void bindResourceRef(ResourceRefType envEntry,
			InitialContext ctx)
			throws EJBDescriptorValidationException, NamingException {

		String resourceRefName = envEntry.getResRefName()
				.getValue();

		String context = "java:comp/env/" + resourceRefName;

		String jndiName = deployD.getJndiName(envEntry);

		if (logger.isLoggable(JeusMessage_EJB3._2947_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2947_LEVEL, "Container", "bindResourceRef",
					JeusMessage_EJB3._2947, new Object[] { resourceRefName,
							jndiName });
		}

		if (resourceRefName.startsWith("url/")) {

			try {
				URL url = new URL(jndiName);
				BindingLogicalNamespace.rebind(context, url,
						getLocalJndiEnvironment());

			} catch (MalformedURLException ex) {
				BindingLogicalNamespace.rebind(context, new LinkRef(jndiName),
						getLocalJndiEnvironment());
			}

		} else {
			// Sharing defaults to true and is false only for the exact, case-sensitive value
			// "Unshareable".
			ResSharingScopeType sharingType = envEntry.getResSharingScope();
			boolean shareable = true;
			if (sharingType != null) {
				if ("Unshareable".equals(sharingType.getValue())) {
					shareable = false;
				} else {
					shareable = true;
				}
			}

			ResAuthType resAuthType = envEntry.getResAuth();
			// Authentication starts at ResourceRefHelper.DEFAULT_AUTH_TYPE when res-auth is
			// absent; any present value other than the exact "Application" becomes CONTAINER.
			Resource.AuthenticationType authType = ResourceRefHelper.DEFAULT_AUTH_TYPE;
			if (resAuthType != null) {
				if ("Application".equals(
						resAuthType.getValue())) {
					authType = Resource.AuthenticationType.APPLICATION;
				} else {
					authType = Resource.AuthenticationType.CONTAINER;
				}
			}

			// The PropertyLinkRef carries the JNDI name together with the sharing and
			// authentication settings worked out above.
			PropertyLinkRef linkRef = ResourceRefHelper.createPropertyLinkRef(
					jndiName, shareable, authType);

			BindingLogicalNamespace.rebind(context, linkRef,
					getLocalJndiEnvironment());
		}

		if (logger.isLoggable(JeusMessage_EJB3._2948_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2948_LEVEL, "Container", "bindResourceRef",
					JeusMessage_EJB3._2948, new Object[] { resourceRefName,
							jndiName });
		}

		// This check runs after the rebind, so when res-auth is absent the name stays bound, and
		// the JeusRuntimeException propagates to registerEnviroments, which wraps it as a
		// ContainerException.
		if (envEntry.getResAuth() == null) {
			if (logger.isLoggable(JeusMessage_EJB3._2949_LEVEL)) {
				logger.logp(JeusMessage_EJB3._2949_LEVEL, "Container",
						"bindResourceRef", JeusMessage_EJB3._2949);
			}
			throw new JeusRuntimeException(
					"you must set resource-ref in ejb-jar.xml");
		} else if (envEntry.getResAuth().getValue().equalsIgnoreCase(
				"Application")) {
			if (logger.isLoggable(JeusMessage_EJB3._2950_LEVEL)) {
				logger.logp(JeusMessage_EJB3._2950_LEVEL, "Container",
						"bindResourceRef", JeusMessage_EJB3._2950);
			}

			// The parent of the bound name is looked up and marked, e.g. "java:comp/env/jdbc/DS"
			// gives "java:comp/env/jdbc"; a name with no slash after env gives "java:comp/env".
			Context leafContext = (Context) ctx
					.lookup(context.substring(0, context.lastIndexOf('/')));

			leafContext.addToEnvironment("_resauth", "_resauth"); // just for
			// marker
		} else {
			if (logger.isLoggable(JeusMessage_EJB3._2951_LEVEL)) {
				logger.logp(JeusMessage_EJB3._2951_LEVEL, "Container", "bindResourceRef",
						JeusMessage_EJB3._2951);
			}
		}
	}

	/**
	 * Links java:comp/env/<ejb-ref-name> to the remote home's JNDI name from the descriptor;
	 * rebind replaces any earlier value under that name.
	 */
	private void bindEjbRef(EjbRefType ejbRefType)
			throws NamingException, EJBDescriptorValidationException {
		String ref = ejbRefType.getEjbRefName().getValue();
		String jndiName = deployD.getJndiName(ejbRefType);

		if (logger.isLoggable(JeusMessage_EJB3._2952_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2952_LEVEL, "Container",
					"bindEjbRef", JeusMessage_EJB3._2952, new Object[] { ref,
							jndiName });
		}

		isEnvRootUsed = true;

		BindingLogicalNamespace.rebind("java:comp/env/" + ref, new LinkRef(
				jndiName), getLocalJndiEnvironment());
	}

	/**
	 * Same as bindEjbRef, but for a local reference, with a log entry before and after the bind.
	 */
	private void bindEjbLocalRef(EjbLocalRefType ejbRefType) throws NamingException,
			EJBDescriptorValidationException {
		String ref = ejbRefType.getEjbRefName().getValue();
		String jndiName = deployD.getJndiName(ejbRefType);

		if (logger.isLoggable(JeusMessage_EJB3._2954_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2954_LEVEL, "Container", "bindEjbLocalRef",
					JeusMessage_EJB3._2954,
					new Object[] { ref, jndiName });
		}

		isEnvRootUsed = true;

		BindingLogicalNamespace.rebind("java:comp/env/" + ref, new LinkRef(
				jndiName), getLocalJndiEnvironment());

		if (logger.isLoggable(JeusMessage_EJB3._2955_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2955_LEVEL, "Container", "bindEjbLocalRef",
					JeusMessage_EJB3._2955,
					new Object[] { ref, jndiName });
		}
	}

	/**
	 * Converts the trimmed value to the declared type and binds it under java:comp/env/<name>. For
	 * example, type "java.lang.Integer" with " 42 " binds Integer 42; types outside the listed
	 * spellings, such as "java.lang.String", bind the trimmed string. A value that does not parse
	 * throws NumberFormatException out to registerEnviroments, and Boolean.valueOf gives false for
	 * anything but "true" in any case.
	 */
	private void bindEnvEntry(EnvEntryType envEntry) throws NamingException {

		String name = envEntry.getEnvEntryName().getValue();
		String type = envEntry.getEnvEntryType().getValue();
		String envValue = envEntry.getEnvEntryValue().getValue().trim();
		Object value;

		if ((type.equals("int")) || (type.equals("Integer"))
				|| (type.equals("java.lang.Integer")))
			value = Integer.valueOf(envValue);
		else if ((type.equals("long")) || (type.equals("Long"))
				|| (type.equals("java.lang.Long")))
			value = Long.valueOf(envValue);
		else if ((type.equals("float")) || (type.equals("Float"))
				|| (type.equals("java.lang.Float")))
			value = Float.valueOf(envValue);
		else if ((type.equals("boolean")) || (type.equals("Boolean"))
				|| (type.equals("java.lang.Boolean")))
			value = Boolean.valueOf(envValue);
		else if ((type.equals("double")) || (type.equals("Double"))
				|| (type.equals("java.lang.Double")))
			value = Double.valueOf(envValue);
		else if ((type.equals("byte")) || (type.equals("Byte"))
				|| (type.equals("java.lang.Byte")))
			value = Byte.valueOf(envValue);
		else if ((type.equals("short")) || (type.equals("Short"))
				|| (type.equals("java.lang.Short")))
			value = Short.valueOf(envValue);
		else if ((type.equals("char")) || (type.equals("Char"))
				|| (type.equals("java.lang.Character"))) {
			// Only the first character is kept, e.g. "abc" binds 'a'.
			char carray[] = envValue.toCharArray();
			value = new Character(carray[0]);
		} else
			value = envValue;

		if (logger.isLoggable(JeusMessage_EJB3._2956_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2956_LEVEL, "Container", "bindEnvEntry",
					JeusMessage_EJB3._2956,
					new Object[] { type, name });
		}

		isEnvRootUsed = true;

		String bindName = "java:comp/env/" + name;
		BindingLogicalNamespace.rebind(bindName, value,
				getLocalJndiEnvironment());
		if (logger.isLoggable(JeusMessage_EJB3._2957_LEVEL)) {
			logger.logp(JeusMessage_EJB3._2957_LEVEL, "Container", "bindEnvEntry",
					JeusMessage_EJB3._2957,
					new Object[] { value, bindName });
		}
	}

	/**
	 * Removes the whole java:comp/env subcontext in one call, but only when something was bound
	 * there; failures are logged and swallowed so undeploy can go on.
	 */
	protected final void unregisterEnvironments() {
		try {
			if (isEnvRootUsed) {
				BindingLogicalNamespace.destroySubcontext("java:comp/env", null);
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB3._2966_LEVEL))
				logger.logp(JeusMessage_EJB3._2966_LEVEL, "Container",
						"unregisterEnvironments", JeusMessage_EJB3._2966, ex);
		}
	}

	/**
	 * register security for bean. if a run-as principal is configured, it
	 * creates the run-as subject for it.
	 */
	protected final void registerSecurities() throws ContainerException {
		// Without a run-as name runAsSubject is left unchanged; any failure becomes
		// ContainerException 2970.
		try {
			String principal = deployD.getRunAsName();
			if (principal != null) {
				PrincipalImpl p = new PrincipalImpl(principal);
				runAsSubject = new Subject(securityDomainName, p);
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2970,
					new String[] { this.moduleId, beanName });
		}
	}

	/**
	 * According to the type of bean descriptor(Entity/Session/MDB), gets
	 * run-as role name.
	 *
	 * @param ejbJarBean
	 *            - bean descriptor
	 */
	public String getRunAsRole(Object ejbJarBean) {
		// Returns null for any object that is not an entity, session or message-driven descriptor,
		// or when any step of the security-identity, run-as and role-name chain is missing; it
		// reads no container state.
		String roleName = null;
		SecurityIdentityType indentityType;
		if (ejbJarBean instanceof EntityBeanType) {
			EntityBeanType beanType = (EntityBeanType) ejbJarBean;
			indentityType = beanType.getSecurityIdentity();
		} else if (ejbJarBean instanceof SessionBeanType) {
			SessionBeanType beanType = (SessionBeanType) ejbJarBean;
			indentityType = beanType.getSecurityIdentity();
		} else if (ejbJarBean instanceof MessageDrivenBeanType) {
			MessageDrivenBeanType beanType = (MessageDrivenBeanType) ejbJarBean;
			indentityType = beanType.getSecurityIdentity();
		} else
			return roleName;

		if (indentityType != null) {
			RunAsType runAsType = indentityType.getRunAs();
			if (runAsType != null) {
				RoleNameType roleNameType = runAsType.getRoleName();
				if (roleNameType != null)
					roleName = roleNameType.getValue();
			}
		}
		return roleName;
	}

	/**
	 * register EJBHome object into JNDI global context.
	 */
	protected final void registerEJBHome() throws ContainerException {
		// Returns at once when the bean declares neither a remote nor a local home. The work runs
		// in three separately caught phases: JNDI and CosNaming binding (2990), home handle
		// creation (2995) and the cluster link (2998).
		String clusterExportName = null;

		if ((deployD.getEJBHomeClassName() == null)
				&& (deployD.getEJBLocalHomeClassName() == null))
			return;

		DirContext ctx;

		try {
			Hashtable envs = new Hashtable();
			envs.put("jeus.jndi.jns.forcedbindings", "true");

			ctx = new InitialDirContext(envs);

			// A null exportName skips every remote export, but the local home below is still bound
			// when its name and object exist.
			if (exportName != null) {
				String context = exportName;

				// When clustered, the original name is kept in clusterExportName and the
				// exportName field is replaced by the derived link name for the rest of the
				// container's life; the stub is bound under the derived name, and phase three
				// binds the original name as a DynamicLinkRef to it.
				if (isClustered() && deployD.getEJBHomeClassName() != null
						&& ejbHomeImpl != null) {
					if (logger.isLoggable(JeusMessage_EJB3._2974_LEVEL))
						logger.logp(JeusMessage_EJB3._2974_LEVEL, "Container",
								"registerEJBHome", JeusMessage_EJB3._2974);

					clusterExportName = exportName;
					exportName = DynamicLinkRef
							.makeClusterLinkName(clusterExportName);
				}

				// Here context still holds the name taken before any cluster rename; a
				// JeusException from starting CosNaming is turned into a NamingException so it
				// reaches the outer catch.
				if (exportIIOP) {
					COSNamingService cosNamingService = COSNamingService
							.getInstance();
					try {
						cosNamingService.start();
					} catch (JeusException e) {
						throw new NamingException(e.getMessage());
					}
					Context iiopContext = CosNamingResourceFactory.getCNCtx();

					// create the intermediate CosNaming contexts of the export name
					int index = context.indexOf("/");
					// For "a/b/Home" the loop creates or reuses "a", then "b" inside it, leaving
					// context "Home" to bind in "b"; a name starting with "/" gives index 0, skips
					// the loop and binds the whole string.
					String fullName = context;
					while (index > 0) {
						try {
							iiopContext = iiopContext.createSubcontext(context
									.substring(0, index));
						} catch (NameAlreadyBoundException e) {
							iiopContext = (Context) iiopContext.lookup(context
									.substring(0, index));
						}
						context = context.substring(index + 1);
						index = context.indexOf("/");
					}

					iiopContext.rebind(context, ejbHomeImpl.getIIOPStub());
					iiopExported = true;

					// In IIOP-only mode JNDI receives a CosNamingResource pointing at the full
					// CosNaming name instead of an RMI stub, and exported is set so undeploy
					// unbinds it.
					if (deployD.getExportIiopType().isOnlyIiop()) {
						ctx.bind(
								exportName,
								new CosNamingResource(
										CosNamingResourceFactory.urlServer,
										fullName));
						exported = true;
						if (logger.isLoggable(JeusMessage_EJB3._2982_LEVEL))
							logger.logp(JeusMessage_EJB3._2982_LEVEL,
									"Container", "registerEJBHome",
									JeusMessage_EJB3._2982);
					}
				}

				ExportIiopType iiopType = deployD.getExportIiopType();

				// A null export-IIOP setting counts as not IIOP-only, so the RMI-side binding
				// still happens.
				if (iiopType == null || !iiopType.isOnlyIiop()) {
					Object bindObject;

					if (isLocalInvocationOptimized) {
						bindObject = getReference(ejbHomeClass.getName(),
								ejbLocalizedHomeImpl, null);

						if (logger.isLoggable(JeusMessage_EJB3._2984_LEVEL)) {
							logger.logp(JeusMessage_EJB3._2984_LEVEL,
									"Container", "registerEJBHome",
									JeusMessage_EJB3._2984, exportName);
						}
					} else {
						bindObject = getReference(ejbHomeClass.getName(),
								ejbHomeImpl.getRMIStub(), null);

						if (logger.isLoggable(JeusMessage_EJB3._2986_LEVEL)) {
							logger.logp(JeusMessage_EJB3._2986_LEVEL,
									"Container", "registerEJBHome",
									JeusMessage_EJB3._2986, exportName);
						}
					}

					// The clustered path binds through a context with the replicate-bindings flag;
					// the loader is registered under exportName only when not clustered, because
					// phase three registers it under clusterExportName.
					if (!isClustered()) {
						ctx.bind(exportName, bindObject);
					} else {
						Hashtable replicatingEnv = new Hashtable();
						replicatingEnv.put("jeus.jndi.jns.replicatebindings",
								"true");
						replicatingEnv.put("jeus.jndi.jns.forcedbindings",
								"true");

						// bind for dynamic cluster.
						InitialDirContext replicatingCtx = new InitialDirContext(replicatingEnv);
						replicatingCtx.bind(exportName, bindObject);
					}

					if (!isClustered())
						EJBLoaderFinder.addLoader(exportName, loader);

					exported = true;
				}
			}

			// The local home is bound only when both the local export name and the local home
			// object exist, using the local-binding flags plus the replicate-context flag.
			if (localExportName != null && ejbLocalHomeImpl != null) {
				envs = new Hashtable();
				envs.put("jeus.jndi.jns.forcedbindings",
						"true");
				envs.put("jeus.jndi.jns.localbindings",
						"true");
				envs.put("jeus.jndi.jns.localcontextbindings",
						"false");
				envs.put("jeus.jndi.replicate.context",
						"true");

				Context localCtx = new InitialContext(envs);
				localCtx.bind(localExportName, ejbLocalHomeImpl);
				localExported = true;
				if (logger.isLoggable(JeusMessage_EJB3._2989_LEVEL)) {
					logger.logp(JeusMessage_EJB3._2989_LEVEL, "Container",
							"registerEJBHome", JeusMessage_EJB3._2989,
							localExportName);
				}
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2990,
					new String[] { this.moduleId, beanName, exportName });
		}

		try {
			// The RMI handle is created whenever this point is reached, from the localized home
			// and the current exportName; the IIOP handle needs exportIIOP and the IIOP stub of
			// ejbHomeImpl.
			homeHandleImpl_rmi = new RMIHomeHandleImpl(
					ejbLocalizedHomeImpl, exportName);

			if (exportIIOP)
				homeHandleImpl_iiop = new IIOPHomeHandleImpl(
						ejbHomeImpl.getIIOPStub(), this.ejbHomeClass.getName(),
						exportName);
		} catch (Throwable e) {
			throw new ContainerException(e, JeusMessage_EJB3._2995,
					new String[] { this.moduleId, beanName });
		}

		try {
			// Uses the same condition as the rename in phase one, so it rebinds the original name
			// as a DynamicLinkRef to the derived name that holds the stub.
			if ((deployD.getEJBHomeClassName() != null) && (ejbHomeImpl != null)
					&& isClustered()) {
				Hashtable envs = new Hashtable();
				envs.put("jeus.jndi.jns.replicatebindings",
						"true");
				envs.put("jeus.jndi.jns.forcedbindings",
						"true");
				envs.put("jeus.jndi.jns.clusterbindings",
						"true");

				ctx = new InitialDirContext(envs);

				ctx.rebind(clusterExportName, new DynamicLinkRef(
						"EJBLinkRef", exportName));

				EJBLoaderFinder.addLoader(clusterExportName, loader);

				if (logger.isLoggable(JeusMessage_EJB3._2997_LEVEL))
					logger.logp(JeusMessage_EJB3._2997_LEVEL, "Container",
							"registerEJBHome", JeusMessage_EJB3._2997,
							new Object[] { moduleId, beanName,
									clusterExportName });
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2998,
					new String[] { this.moduleId, beanName, clusterExportName });
		}
	}

	/**
	 * starts bean container to be active.
	 */
	@Override
	public final void start() throws ContainerException {
		// The compare-and-set lets only a DEPLOYED container start, and only one of several
		// concurrent callers; the others get ContainerException 2999.
		if (!status.compareAndSet(EJBStatus.DEPLOYED, EJBStatus.STARTING)) {
			throw new ContainerException(JeusMessage_EJB3._2999, new String[] {this.moduleId, beanName});
		}

		// Pushing before any work lets the security and service steps see environmentMap; the
		// finally pops it even when start fails.
		ExecutionContext.push(environmentMap);
		try {

			registerSecurities();

			this.preStartService();
			this.startService();

		} catch (Throwable ex) {
			// Any failure leaves status START_FAILED; a ContainerException is rethrown as is, and
			// anything else is wrapped with its message.
			status.set(EJBStatus.START_FAILED);

			if (logger.isLoggable(JeusMessage_EJB11._8002_LEVEL)) {
				logger.log(JeusMessage_EJB11._8002_LEVEL,
						JeusMessage_EJB11._8002, this.moduleId, beanName, ex);
			}

			if (ex instanceof ContainerException) {
				throw (ContainerException) ex;
			} else {
				throw new ContainerException(ex.getMessage(), ex);
			}
		} finally {
			ExecutionContext.pop();
		}

		status.set(EJBStatus.RUNNING);
	}

	@Override
	public void postStart() throws ContainerException {
		// Sets RUNNING without checking the current status.
		status.set(EJBStatus.RUNNING);
	}

	/**
	 * Returns the home object, the localized one when local invocation is
	 * optimized.
	 */
	@Override
	public EJBHomeImpl getEJBHome() {
		if (isLocalInvocationOptimized) {
			return ejbLocalizedHomeImpl;
		}
		return ejbHomeImpl;
	}

	/**
	 * Returns the local home object, or null if it is not exported.
	 */
	@Override
	public EJBLocalHomeImpl getEJBLocalHome() {
		if ((localExportName == null) || (ejbLocalHomeImpl == null))
			return null;
		return ejbLocalHomeImpl;
	}

	/**
	 * @return EJBMetaData object
	 */
	public EJBMetaData getEJBMetaData() {
		// The IIOP metadata is returned only when both exportIIOP and isIIOP() hold; otherwise the
		// RMI instance is returned, which is null until initializeMetaData runs.
		if (exportIIOP && isIIOP()) {
			return (ejbMetaDataImpl_iiop);
		} else {
			return (ejbMetaDataImpl_rmi);
		}
	}

	/**
	 * @return HomeHandle object
	 */
	public HomeHandle getHomeHandle() {
		if (exportIIOP && isIIOP()) {
			return (homeHandleImpl_iiop);
		} else {
			return (homeHandleImpl_rmi);
		}
	}

	/**
	 * Does nothing in this class and returns normally for any arguments.
	 */
	public void removeWithPrimaryKey(Object pkey, RemoteRequest request,
			EJBMethodPermission perm, Object[] args) throws RemoteException,
			RemoveException {
	}

	/**
	 * Fills the caller's ContainerInfo in place with the ejbId, the running flag and the
	 * descriptor pair.
	 */
	protected void getContainerInfo(ContainerInfo conInfo) {
		conInfo.setContainerName(ejbId);
		// The running flag is stored as reported by isRunning().
		conInfo.setIsRunning(isRunning());
		conInfo.setEJBDescriptor(deployD);
	}

	@Override
	protected void stopService(long gracefulTimeMillis) {
		try {
			if (ejbHomeImpl != null)
				ejbHomeImpl.unexport();
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB11._7181_LEVEL))
				logger.log(JeusMessage_EJB11._7181_LEVEL,
						JeusMessage_EJB11._7181, ex);
		}

		try {
			super.stopService(gracefulTimeMillis);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void undeploy() {
		try {
			unregisterEnvironments();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		try {
			// In the clustered case exportName holds the derived link name, and
			// getClusterExportName maps it back so the loader removed matches the one added under
			// clusterExportName.
			if (exportName != null) {
				if (iiopExported) {
					Context iiopContext = CosNamingResourceFactory.getCNCtx();
					iiopContext.unbind(exportName);
					if (logger.isLoggable(JeusMessage_EJB3._2982_LEVEL))
						logger.logp(JeusMessage_EJB3._2982_LEVEL, "Container",
								"registerEJBHome", JeusMessage_EJB3._2982);
				}

				Hashtable env = new Hashtable();
				// An empty environment gives the default initial context, not the forced or local
				// bindings used when binding.
				if (exported) {
					new InitialContext(env).unbind(exportName);
					if (isClustered()) {
						EJBLoaderFinder.removeLoader(
								DynamicLinkRef
										.getClusterExportName(exportName));
					} else {
						EJBLoaderFinder.removeLoader(exportName);
					}
				}
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB4._3020_LEVEL))
				logger.logp(JeusMessage_EJB4._3020_LEVEL, "Container",
						"undeploy", JeusMessage_EJB4._3020, exportName, ex);
		}

		try {
			if (localExported) {
				// The local-bindings flag matches the context that registerEJBHome used to bind
				// localExportName.
				Hashtable env = new Hashtable();
				env.put("jeus.jndi.jns.localbindings",
						"true");
				new InitialContext(env).unbind(localExportName);

				if (logger.isLoggable(JeusMessage_EJB4._3022_LEVEL))
					logger.logp(JeusMessage_EJB4._3022_LEVEL, "Container",
							"undeploy", JeusMessage_EJB4._3022, localExportName);
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB4._3023_LEVEL))
				logger.logp(JeusMessage_EJB4._3023_LEVEL, "Container",
						"undeploy", JeusMessage_EJB4._3023, localExportName, ex);
		}

		try {
			if (ejbLocalizedHomeImpl != null)
				ejbLocalizedHomeImpl.unexport();
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB11._7181_LEVEL))
				logger.log(JeusMessage_EJB11._7181_LEVEL,
						JeusMessage_EJB11._7181, ex);
		}

		if (ejbPOA != null) {
			try {
				try {
					// The POA name joins module id and bean name, e.g. "m1_Acct"; its CSI
					// descriptor is removed before destroy, and destroy(false, false) neither
					// etherealizes servants nor waits for pending requests.
					String poaName = this.moduleId + "_" + beanName;

					// remove poa descriptor
					ORBManager.removeEJBCSIDescriptor(poaName);

					((POA) ejbPOA).destroy(false, false);
					if (logger.isLoggable(JeusMessage_EJB4._3025_LEVEL))
						logger.logp(JeusMessage_EJB4._3025_LEVEL, "Container",
								"undeploy", JeusMessage_EJB4._3025);
				} catch (Throwable ex) {
					if (logger.isLoggable(JeusMessage_EJB4._3026_LEVEL))
						logger.logp(JeusMessage_EJB4._3026_LEVEL, "Container",
								"undeploy", JeusMessage_EJB4._3026, ex);
				}
			} catch (Throwable e) {
				throw e;
			}
		}

		try {
			// The superclass is undeployed last, after this class's bindings are gone; its
			// failures are printed, not rethrown.
			super.undeploy();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		if (logger.isLoggable(JeusMessage_EJB4._3027_LEVEL))
			logger.log(JeusMessage_EJB4._3027_LEVEL, JeusMessage_EJB4._3027,
					this.moduleId, beanName);
	}

	/**
	 * Returns a new local object implementation on each call through its no-argument constructor,
	 * serialized on the container monitor; any failure becomes JeusRuntimeException 3036.
	 */
	public synchronized EJBLocalObjectImpl getEJBLocalObjectStub() {
		try {
			return (EJBLocalObjectImpl) ejbLocalObjectImplClass.newInstance();
		} catch (Throwable t) {
			throw new JeusRuntimeException(JeusMessage_EJB4._3036, t);
		}
	}

	/**
	 * The per-invocation, home-invocation, removal and transaction callbacks below have no
	 * behavior here; each concrete container must supply them.
	 */
	public abstract void preInvoke(RemoteRequest request) throws Throwable,
			ConcurrentAccessException;

	public abstract void postInvoke(RemoteRequest request);

	public abstract void preInvokeHome(RemoteRequest request) throws Throwable;

	public abstract void postInvokeHome(RemoteRequest request)
			throws RemoteException;

	public abstract void removeEJBBean(RemoteRequest request)
			throws RemoveException, ContainerException;

	public abstract EJBContextImpl connectContext(
			EJBObjectImpl implementationObject, Transaction tx)
			throws Throwable;

	public abstract EJBObjectImpl getEJBObjectInstance()
			throws RemoteException;

	public abstract void beforeCompletion(EJBObject bean,
			Transaction transaction, boolean isEjbLoad);

	public abstract void afterCompletion(EJBObject bean,
			Transaction transaction, boolean success);

	public abstract void flush(EJBObject bean, Transaction tx);

	/**
	 * Builds RMI metadata from the home, classes, primary key class and exportName with the
	 * address formed as the JNDI URL plus ":" plus JeusPort.JeusBase, e.g. "host1" and 9736 give
	 * "host1:9736"; IIOP metadata is built only when exportIIOP is set, otherwise it stays null.
	 */
	protected void initializeMetaData(Class pkeyClass, boolean isSessionBean,
			boolean isStatelessSessionBean) throws RemoteException {
		ejbMetaDataImpl_rmi = new RMIEJBMetaDataImpl(ejbHomeImpl, ejbHomeClass,
				ejbObjectClass, pkeyClass, exportName, EJBServerUtils
						.getJndiUrl()
						+ ":" + JeusPort.JeusBase, isSessionBean,
				isStatelessSessionBean);

		if (exportIIOP) {
			ejbMetaDataImpl_iiop = new IIOPEJBMetaDataImpl(ejbHomeImpl,
					exportName, ejbHomeClass, ejbObjectClass, pkeyClass,
					isSessionBean, isStatelessSessionBean);
		}
	}

	// //// Statistics methods //////////////
	public void createMethodCalled() {
		// The statistics methods only bump counters held by the superclass.
		createCount.increase();
	}

	public Map getContextMap() {
		return environmentMap;
	}

	public void afterEJBTransaction(boolean committed) {
		// Each finished transaction increments exactly one of the committed and rolled-back
		// counters.
		if (committed)
			committedCount.increase();
		else
			rolledbackCount.increase();
	}

	public void txTimeOut(EJBObject ejbObj, Transaction tx, int status) {
		// Only counts the timeout; the bean, transaction and status arguments are ignored.
		timeoutRolledbackCount.increase();
	}

	public BeanPair getBeanPair() {
		return this.deployD;
	}

	@Override
	public boolean isBeanManagedTx() {
		return isBeanManagedTx;
	}

	@Override
	public Object invoke(InvocationRequest request) throws Exception {
		// This and the four lookups below throw RuntimeException "not supported" on every call in
		// this class.
		throw new RuntimeException("not supported");
	}

	@Override
	public EJBObjectBase getEJBObject(Object key) {
		throw new RuntimeException("not supported");
	}

	@Override
	public BusinessObjectHandler getBusinessObjectHandler(Object key) {
		throw new RuntimeException("not supported");
	}

	@Override
	public EJBLocalObjectBase getEJBLocalObject(Object key) {
		throw new RuntimeException("not supported");
	}

	@Override
	public EJBObjectHandler getEJBObjectHandler(Object key) {
		throw new RuntimeException("not supported");
	}

}
