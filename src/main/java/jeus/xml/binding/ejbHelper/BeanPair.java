/*
 * Pairs one bean's standard ejb-jar descriptor entry with its jeus-ejb-dd.xml entry (JeusBeanType)
 * and answers deployment questions about that bean from the two. The static createBeanPair methods
 * choose the concrete pair class from the descriptor type and its contents. Most getters read
 * jeusBean or its object-management section directly, while generated implementation class names
 * are stored through setters and read back later. JNDI names for references are resolved in
 * layers: explicit jndi-info in jeus-ejb-dd.xml first, then ejb-link through the module deployer
 * reached via the bean info, so setBeanInfo must come before the ejb and ejb-local lookups.
 * Transaction defaults come from the shared ModulePair, and the matchMethod helpers compare
 * reflected methods with descriptor method patterns that may use the "*" wildcard.
 */
package jeus.xml.binding.ejbHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import jeus.deploy.deployer.ModuleDeployer;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.compiler.EJBSourceGeneratorException;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.util.MethodConvertor;
import jeus.util.StringUtil;
import jeus.util.properties.JeusEJBProperties;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.BeanTimerServiceType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.ExportIiopType;
import jeus.xml.binding.jeusDD.InvokeHttpType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;
import jeus.xml.binding.jeusDD.JndiInfoType;
import jeus.xml.binding.jeusDD.JndiRefType;
import jeus.xml.binding.jeusDD.MethodParamType;
import jeus.xml.binding.jeusDD.MethodParamsType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ObjectManagementType;
import jeus.xml.binding.jeusDD.RunAsIdentityType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public abstract class BeanPair {
	protected String ejbName; // ejb name
	protected EntityBeanType jarBean;
	protected JeusBeanType jeusBean;
	SessionBeanType sessionBean;
	MessageDrivenBeanType messageDrivenBean;
	protected String home; // home classname. it can be null when it is local only bean.
	protected String localHome; // local home classname. it can be null.
	protected String remote; // remote classname. it can be null when it is local only bean.
	protected String local; // local classname. it can be null.
	protected String ejbClassName; // ejbclass name
	protected String moduleName; // module name
	private String homeImplClassName; // full classname of home impl. it must be set at fastDeploy
	private String objectImplClassName; // full classname of object impl. it must be set at fastDeploy
	private String localHomeImplClassName; // full classname of local home impl. it must be set at fastDeploy
	private String localObjectImplClassName; // full classname of local object impl. it must be set at fastDeploy
	protected ObjectManagementType objectManagementType;
	private ModulePair modulePair; // reference of modulePair
	private String appName;
	protected List serviceRefPairs;
	private int unspecifiedTransactionType = -1; // -1 until resolved from the module
	public static final String NOT_SUPPORTED = "NotSupported";
	public static final String SUPPORTS = "Supports";
	public static final String REQUIRES = "Requires";
	private String iiopEjbHomeImplClassName;
	private String iiopEjbObjectImplClassName;
	/**
	 * Typed as EntityBeanInfo although getBeanInfo hands it out as BeanInfo; the ejb-ref and
	 * ejb-local-ref JNDI lookups dereference it, so it must be set before they run.
	 */
	private EntityBeanInfo beanInfo;
	/**
	 * Passed to getTxAttributeWithTxInfo; it keeps the int default 0 until
	 * setUnspecifiedTransactionAttr is called, and it is separate from the lazily resolved
	 * unspecifiedTransactionType.
	 */
	private int unspecifiedTxAttr;

	/**
	 * Captures the module name and the object-management section once; the timeout and pool
	 * getters later read this captured object. ejbName, ejbClassName and the interface names are
	 * not assigned here.
	 */
	public BeanPair(ModulePair modulePair, JeusBeanType jeusBean) {
		this.modulePair = modulePair;
		this.jeusBean = jeusBean;
		moduleName = modulePair.getModuleName();
		objectManagementType = jeusBean.getObjectManagement();
	}

	public static BeanPair createBeanPair(String ejbName, EntityBeanType entityBean,
			JeusBeanType jeusBean, ModulePair modulePair) throws JAXBException,
			EJBDescriptorValidationException {
			// A schema-info element in jeus-ejb-dd.xml selects the container-managed entity pair;
			// without it the bean is handled as bean-managed.
			if(jeusBean.getSchemaInfo() != null) {
				return new CMEntityBeanPair(ejbName, entityBean, jeusBean,
						modulePair);
			} else {
				return new BMEntityBeanPair(ejbName, entityBean, jeusBean,
					modulePair);
			}
	}

	public static BeanPair createBeanPair(String ejbName, SessionBeanType entityBean,
			JeusBeanType jeusBean, ModulePair modulePair) throws JAXBException {
		// The comparison is exact and case-sensitive: only "Stateful" yields a stateful pair, and
		// every other session type value falls to the stateless branch.
		if ((entityBean.getSessionType().getValue()).equals("Stateful")) {
			return new StatefulSessionBeanPair(ejbName, entityBean, jeusBean,
					modulePair);
		} else {
			return new StatelessSessionBeanPair(ejbName, entityBean, jeusBean,
					modulePair);
		}
	}

	public static BeanPair createBeanPair(String ejbName, MessageDrivenBeanType entityBean,
			JeusBeanType jeusBean, ModulePair modulePair) throws JAXBException, EJBDescriptorValidationException {
		return new MessageDrivenBeanPair(ejbName, entityBean, jeusBean,
				modulePair);
	}

	public abstract boolean isEntityBean();

	// Check if beanmanagedBean is true or not when entity bean.
	public abstract boolean isConManagedEntityBean();

	// Check if the key generator is auto_or_user or not when entity bean.
	public abstract boolean isAutoKeyGenerator();

	// Retrieve ejb bean package name from ejbClassName
	public String getBeanPackageName() {
		// ejbClassName must contain a dot, since with none lastIndexOf gives -1 and substring(0,
		// -1) throws; for "com.app.OrderBean" this returns "com.app".
		return ejbClassName.substring(0, ejbClassName.lastIndexOf('.'));
	}

	// Retrieve ejb bean class name from ejbClassName
	public String getBeanClassName() {
		// For "com.app.OrderBean" this returns "OrderBean"; a name without a dot comes back whole,
		// because -1 + 1 is 0.
		return ejbClassName.substring(ejbClassName.lastIndexOf('.') + 1);
	}

	public String getFullEJBBeanClassName() {
		return ejbClassName;
	}

	public String getBeanName() {
		return ejbName;
	}

	public String getEJBLocalHomeClassName() {
		return localHome;
	}

	// Set the default local home classname when bean has no local home class.
	public void setEJBLocalHomeClassName(String defaultlocalhomeclassname) {
		localHome = defaultlocalhomeclassname;
	}

	// Set the default local class name when bean has no local class.
	public void setEJBLocalObjectClassName(String defaultlocalobjectclassname) {
		local = defaultlocalobjectclassname;
	}

	// return whether invoke-http is set in jeusBean.
	public boolean isInvocationWithHttp() {
		return jeusBean.getInvokeHttp() != null;
	}

	// Set invoke-http value to jeusBean.
	public void setInvocationWithHttp(String httpURL, int httpPort) throws JAXBException {
		// Replaces any invoke-http already on jeusBean; afterwards isInvocationWithHttp is true
		// and getExportPort returns 0 unless a positive export-port is configured.
		ObjectFactory objectFactory = ObjectFactoryHelper.getJeusDDObjectFactory();
		InvokeHttpType invokeHttpType = objectFactory.createInvokeHttpType();
		invokeHttpType.setUrl(httpURL);
		invokeHttpType.setHttpPort(httpPort);
		this.jeusBean.setInvokeHttp(invokeHttpType);
	}

	// return null if home interface isn't exist.
	public String getEJBHomeClassName() {
		return home;
	}

	// return null if local interface isn't exist.
	public String getEJBLocalObjectClassName() {
		return local;
	}

	// return null if remote interface isn't exist.
	public String getEJBObjectClassName() {
		return remote;
	}

	// set the FULL classname of home impl object
	public void setEJBHomeImplClassName(String fullImplClassNameAtFastDeploy) {
		this.homeImplClassName = fullImplClassNameAtFastDeploy;
	}

	// set the FULL classname of object impl object
	public void setEJBObjectImplClassName(String fullImplClassNameAtFastDeploy) {
		this.objectImplClassName = fullImplClassNameAtFastDeploy;
	}

	// set the FULL classname of local home impl object
	public void setEJBLocalHomeImplClassName(String localFullImplClassNameAtFastDeploy) {
		this.localHomeImplClassName = localFullImplClassNameAtFastDeploy;
	}

	// set the FULL classname of local object impl object
	public void setEJBLocalObjectImplClassName(String localFullImplClassNameAtFastDeploy) {
		this.localObjectImplClassName = localFullImplClassNameAtFastDeploy;
	}

	// return whether export-iiop is set in jeusBean.
	public boolean getExportIIOP() {
		return jeusBean.getExportIiop() != null;
	}

	// return ExportIIOP value in jeusBean.
	public ExportIiopType getExportIiopType() {
		return jeusBean.getExportIiop();
	}

	// return clustering settings of the bean in jeus-ejb-dd.xml.
	public ClusteringType getClusterDesc() {
		return jeusBean.getClustering();
	}

	// check if the method name and params of the pair match the method.
	public static boolean matchMethod(FindMethodPair methodPair, Method m) {
		String methodName = methodPair.getMethodName();
		ArrayList paramList = methodPair.getMethodParams();
		// Name, then parameter count, then each parameter type in order (rendered by
		// MethodConvertor.translateToParamType) must all agree exactly; this overload has no
		// wildcard handling.
		if (!methodName.equals(m.getName()))
			return false;
		Class[] paramClasses = m.getParameterTypes();
		if (paramClasses.length != paramList.size())
			return false;
		for (int i = 0; i < paramList.size(); i++) {
			String paramValueType = (String) paramList.get(i);
			if (!paramValueType.equals(MethodConvertor
					.translateToParamType(paramClasses[i])))
				return false;
		}
		return true;
	}

	public static boolean matchMethod(MethodParamType methodParamType, Method m) {
		String methodName = methodParamType.getMethodName();
		// A method-name of "*" matches any method regardless of its parameters.
		if (methodName.equals("*"))
			return true;
		if (!methodName.equals(m.getName()))
			return false;
		Class[] paramClasses = m.getParameterTypes();
		MethodParamsType methodParamsType = methodParamType.getMethodParams();
		List<String> paramList;
		if (methodParamsType != null)
			paramList = methodParamsType.getMethodParam();
		else
			paramList = Collections.EMPTY_LIST;
		// With no method-params element the pattern counts as taking no parameters, so it matches
		// only zero-argument methods of that name.
		if (paramClasses.length != paramList.size())
			return false;
		for (int i = 0; i < paramList.size(); i++) {
			String paramValueType = paramList.get(i);
			// A "*" parameter accepts the rest of the list, but only after the counts already
			// agreed: pattern ["int", "*"] matches m(int, String) yet not m(int) or m(int, String,
			// long).
			if(paramValueType.equals("*")) return true;
			if (!paramValueType.equals(MethodConvertor
					.translateToParamType(paramClasses[i])))
				return false;
		}
		return true;
	}

	public static boolean matchMethodInList(ClusteringType clusterType, boolean isHome, Method method) {
		List excludeList;
		List idempotentList;
		if(isHome) {
			excludeList = clusterType.getEjbHomeIdempotentExcludeMethod();
			idempotentList= clusterType.getEjbHomeIdempotentMethod();
		} else {
			excludeList = clusterType.getEjbRemoteIdempotentExcludeMethod();
			idempotentList= clusterType.getEjbRemoteIdempotentMethod();
		}
		
		// Exclusions are checked first, so they win: with idempotent "*" and an excluded "remove",
		// remove() returns false while every other method returns true.
		for(int i=0; i<excludeList.size(); i++) {
			MethodParamType methodParamType = (MethodParamType)excludeList.get(i);
			if(matchMethod(methodParamType, method)) return false;
		}
		for(int i=0; i<idempotentList.size(); i++) {
			MethodParamType methodParamType = (MethodParamType)idempotentList.get(i);
			if(matchMethod(methodParamType, method)) return true;
		}
		// A method on neither list is not idempotent, and an empty idempotent list makes every
		// method non-idempotent.
		return false;
	}
	
	// return security-interop settings of the bean.
	public SecurityInteropType getEJBCSIDescriptor() {
		return jeusBean.getSecurityInterop();
	}

	public String getEJBObjectImplClassName() {
		return objectImplClassName;
	}

	public String getEJBHomeImplClassName() {
		return homeImplClassName;
	}

	// return the configured port, 0 with invoke-http, otherwise the default export port.
	public int getExportPort() {
		// Priority order: a positive configured export-port, then 0 for invoke-http, then the JEUS
		// RMI default port when useJeusRmi is true, otherwise the general default.
		if(jeusBean.getExportPort().intValue() > 0)
			return jeusBean.getExportPort();
		if(isInvocationWithHttp())
			return 0; // if invoke-http is set, then export-port is replaced with 0. 
		if(useJeusRmi())
			return JeusEJBProperties.EJB_DEFAULT_EXPORT_PORT_FOR_JEUSRMI;
		return JeusEJBProperties.EJB_DEFAULT_EXPORT_PORT;
	}

	// return null when there is no remote interface
	public String getExportName() {
		if(existsRemoteInterface())
			return jeusBean.getExportName();
		return null;
	}
	
	/**
	 * Remote presence is judged by the home class name, not by remote.
	 */
	private boolean existsRemoteInterface() {
		return home != null;
	}

	public boolean isLocalInvocationOptimized() {
		return jeusBean.getPreferredCallByReference();
	}

	public String getLocalExportName() {
		return jeusBean.getLocalExportName();
	}

	public String getEJBLocalObjectImplClassName() {
		return localObjectImplClassName;
	}

	public String getEJBLocalHomeImplClassName() {
		return localHomeImplClassName;
	}

	public Long getPassivationTimeout() {
		return objectManagementType.getPassivationTimeout();
	}
	
	public boolean isSetPassivationTimeout() {
		return objectManagementType.isSetPassivationTimeout();
	}

	public Long getDisconnectTimeout() {
		return objectManagementType.getDisconnectTimeout();
	}

	public boolean isSetDisconnectTimeout() {
		return objectManagementType.isSetDisconnectTimeout();
	}

	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Requires invoke-http to be set (see isInvocationWithHttp); getHttpPort has the same
	 * precondition.
	 */
	public String getHttpURL() {
		return jeusBean.getInvokeHttp().getUrl();
	}

	public int getHttpPort() {
		return jeusBean.getInvokeHttp().getHttpPort();
	}
	
	public int getThreadPoolMax() {
		return jeusBean.getThreadMax();
	}

	public String getRunAsName() {
		RunAsIdentityType type = jeusBean.getRunAsIdentity();
		if(type != null) return type.getPrincipalName();
		return null;
	}

	public abstract List getRoleLinkList();

	public abstract List getEnvs();

	public abstract List getEJBRefs();

	public abstract List getEJBLocalRefs();

	public abstract List getResourceRefs();

	public abstract List getResourceEnvRefs();
	
	public abstract List getServiceRefs();

	// return jndiname
	// the export name in jeus-ejb-dd.xml is used first; otherwise it is resolved through ejb-link.
	public String getJndiName(EjbRefType ejbRefType) throws EJBDescriptorValidationException {
		// A non-empty export-name in the jeus-ejb-dd.xml ejb-ref jndi-info for this ref name wins;
		// only otherwise is ejb-link resolved against the home interface.
		String exportName = getExportNameFromRefName(ejbRefType.getEjbRefName().getValue());
		if(StringUtil.isNullOrEmpty(exportName)) {
			String ejbLink = ejbRefType.getEjbLink().getValue();
			String beanInterface = ejbRefType.getHome().getValue();
			exportName = getJndiNameFromLink(ejbLink, beanInterface);
			// Empty counts like null, so an ejb-link that resolves to nothing raises a validation
			// error naming the ref.
			if(StringUtil.isNullOrEmpty(exportName))
				throw new EJBDescriptorValidationException("There is no corresponding jndi-info in the jeus-ejb-dd.xml : " + ejbRefType.getEjbRefName().getValue());
		}
		return exportName;
	}

	// return jndiname
	// the export name in jeus-ejb-dd.xml is used first; otherwise it is resolved through ejb-link,
	// and finally through the bean info.
	public String getJndiName(EjbLocalRefType ejbRefType)
	throws EJBDescriptorValidationException {
		String refName = ejbRefType.getEjbRefName().getValue();
		String exportName = getExportNameFromRefName(refName);
		if(StringUtil.isNullOrEmpty(exportName)) {
			String ejbLink = ejbRefType.getEjbLink().getValue();
			String beanInterface = ejbRefType.getLocalHome().getValue();
			// The local home interface, not the remote home, is what the deployer matches against
			// for local refs.
			exportName = getJndiNameFromLink(ejbLink, beanInterface);
			if(StringUtil.isNullOrEmpty(exportName)) {
				// Unlike the remote overload, a third fallback asks the bean info for a local
				// export name before failing.
				exportName = beanInfo.getLocalExportName(ejbRefType);
				if(StringUtil.isNullOrEmpty(exportName))
					throw new EJBDescriptorValidationException("There is no ejb referenced by the ejb reference");
			}			
		}
		return exportName;
	}
	
	private String getJndiNameFromLink(String ejbLink, String beanInterface) {
		// The deployer is fetched before the link is checked, so beanInfo must already be set even
		// when ejbLink is empty.
		ModuleDeployer moduleDeployer = beanInfo.getModuleInfo().getEjbModuleDeployer(); 
		// Without an ejb-link the deployer is never asked for a name and null is returned, leaving
		// the caller to fall back or fail.
		if(!StringUtil.isNullOrEmpty(ejbLink)) {
			String jndiName = moduleDeployer.getEJBJndiNameFrom(ejbLink, beanInterface, null);
			if(jndiName == null) {
				// The empty ejb-name asks the deployer to match by the interface alone.
				jndiName = moduleDeployer.getEJBJndiNameFrom("", beanInterface, null);
			}
			if(jndiName != null) return jndiName;
		}
		return null;
	}

	private String getExportNameFromRefName(String refName) {
		JndiRefType jndiRef = jeusBean.getEjbRef();	
		if(jndiRef != null) {
			List jndiInfoList = jndiRef.getJndiInfo();
			for(int i=0; i<jndiInfoList.size(); i++) {
				JndiInfoType jndiInfoType = (JndiInfoType)jndiInfoList.get(i);
				// Entries are scanned in order; one whose ref-name matches but whose export-name
				// is null or empty is skipped, so a later entry with the same ref-name and a value
				// can still win.
				if(refName.equals(jndiInfoType.getRefName())) {
					String exportName = jndiInfoType.getExportName();
					if(exportName != null && !exportName.equals(""))
						return exportName;
				}
			}
		}
		return null;
	}

	// return jndiname from jeusDD's resourceRef
	public String getJndiName(ResourceRefType resRef)
	throws EJBDescriptorValidationException {
		String resRefName = resRef.getResRefName().getValue();
		JndiRefType jndiRef = this.jeusBean.getResRef();
		return matchForJndiName(jndiRef, resRefName);
	}
	
	/**
	 * Unlike getExportNameFromRefName, the first ref-name match is returned even if its
	 * export-name is empty, and both a missing ref block and a missing match throw the same error.
	 */
	private String matchForJndiName(JndiRefType jndiRef, String resRefName) throws EJBDescriptorValidationException {
		if(jndiRef == null)
			throw new EJBDescriptorValidationException(
				"cannot find the export name for " + resRefName + " of " + jeusBean.getEjbName() + " bean in jeus-ejb-dd.xml");
		List jndiInfoList = jndiRef.getJndiInfo();
		for(int i=0; i<jndiInfoList.size(); i++) {
			JndiInfoType jndiInfoType = (JndiInfoType)jndiInfoList.get(i);
			if(jndiInfoType.getRefName().equals(resRefName))
				return jndiInfoType.getExportName();
		}
		throw new EJBDescriptorValidationException(
					"cannot find the export name for " + resRefName + " of " + jeusBean.getEjbName() + " bean in jeus-ejb-dd.xml"); 
	}

	// return jndiname from jeusDD's resource env ref
	public String getJndiName(ResourceEnvRefType resRef)
	throws EJBDescriptorValidationException {
		String resRefName = resRef.getResourceEnvRefName().getValue();
		JndiRefType jndiRef = this.jeusBean.getResEnvRef();
		return matchForJndiName(jndiRef, resRefName);
	}

	// return jndiname from standard descriptor's message-destination-ref
	public String getJndiName(MessageDestinationRefType resRef)
	throws EJBDescriptorValidationException {
		String resRefName = resRef.getMessageDestinationRefName().getValue();		
		// Message destination refs do not consult jeusBean; the ModulePair resolves them from the
		// ref name alone.
		return modulePair.getMessageDestinationJndiName(resRefName);
	}

	// get <service-client> from jeusDD.
	public ServiceClientType getWebservicesClientDD(ServiceRefType serviceRef)
	throws EJBDescriptorValidationException {
		// Returns the first service-client whose service-ref-name equals the ref name, or null
		// when jeusBean has no service-ref block or nothing matches.
		String refName = serviceRef.getServiceRefName().getValue();
		JeusWebservicesClientDdType wsclientDD = jeusBean.getServiceRef();
		if(wsclientDD != null) {
			List list = wsclientDD.getServiceClient();
			for(int i=0; i<list.size(); i++) {
				ServiceClientType serviceClient = (ServiceClientType)list.get(i);
				if(refName.equals(serviceClient.getServiceRefName()))
					return serviceClient;
			}
		}
		return null;
	}
	
	public int getCapacity() {
		return objectManagementType.getCapacity();
	}

	// return min size of bean pool
	public int getEJBBeanPoolSize() {
		// This and the pool getters below read the object-management captured by the constructor
		// and require its bean-pool or connect-pool section to be present.
		return objectManagementType.getBeanPool().getPoolMin();
	}

	// return max size of bean pool
	public int getEJBBeanPoolMax() {
		return objectManagementType.getBeanPool().getPoolMax();
	}

	// return min size of connection pool
	public int getConnectPoolSize() {
		return objectManagementType.getConnectPool().getPoolMin();
	}

	// return max size of connection pool
	public int getConnectPoolMax() {
		return objectManagementType.getConnectPool().getPoolMax();
	}

	public long getConnectPoolResizingPeriod() {
		return objectManagementType.getConnectPool().getResizingPeriod();
	}

	public abstract List getMessageDestinationRefs();

	public boolean isUseAccessControl() {
		return jeusBean.getUseAccessControl();
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public String getSecurityPolicyID() {
		// The policy ID is the module name, so every bean of one module shares it.
		return modulePair.getModuleName();
	}
	
	public BeanTimerServiceType getBeanTimerServiceType() {
		return jeusBean.getTimerService();
	}
	
	public String getUnspecifiedTransactionType() {
		return modulePair.getUnspecifiedTransactionType();
	}
	
	public int getUnspecifiedTransactionIntType() {
		// Resolved once from the module and cached; -1 marks the not-yet-resolved state.
		if(unspecifiedTransactionType == -1) {
			String txType = modulePair.getUnspecifiedTransactionType();
			if(txType != null)
				unspecifiedTransactionType = TransactionInfo.getTransactionType(txType);
			else
				unspecifiedTransactionType = 2;
		}
		return unspecifiedTransactionType;
	}
	
	public WebservicesPair getWebservicesPair() {
		return modulePair.getWebservicesPair();
	}

	public String toConfigString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("BeanName : ").append(getBeanName()).append(StringUtil.lineSeparator);
		buffer.append("EJBBeanClass : ").append(getFullEJBBeanClassName()).append(StringUtil.lineSeparator);
		buffer.append("EJBObjectImplClass : ").append(getEJBObjectImplClassName()).append(StringUtil.lineSeparator);
		buffer.append("EJBHomeImplClass : ").append(getEJBHomeImplClassName()).append(StringUtil.lineSeparator);
		// Remote settings are printed only when a remote interface name exists, and local settings
		// only when a local name exists.
		if(getEJBObjectClassName() != null) {
			buffer.append("ExportPort : ").append(getExportPort()).append(StringUtil.lineSeparator);
			buffer.append("ExportIIOP : ").append(getExportIIOP()).append(StringUtil.lineSeparator);
			buffer.append("ExportName : ").append(getExportName()).append(StringUtil.lineSeparator);
			buffer.append("EJBObjectClass : ").append(getEJBObjectClassName()).append(StringUtil.lineSeparator);
			buffer.append("EJBHomeClass : ").append(getEJBHomeClassName()).append(StringUtil.lineSeparator);
			buffer.append("LocalInvocationOptimization : ").append(isLocalInvocationOptimized()).append(StringUtil.lineSeparator);
		}
		if(getEJBLocalObjectClassName() != null) {
			buffer.append("LocalExportName : ").append(getLocalExportName()).append(StringUtil.lineSeparator);
			buffer.append("EJBLocalObjectClass : ").append(getEJBLocalObjectClassName()).append(StringUtil.lineSeparator);
			buffer.append("EJBLocalObjectImplClass : ").append(getEJBLocalObjectImplClassName()).append(StringUtil.lineSeparator);
			buffer.append("EJBLocalHomeClass : ").append(getEJBLocalHomeClassName()).append(StringUtil.lineSeparator);
			buffer.append("EJBLocalHomeImplClass : ").append(getEJBLocalHomeImplClassName()).append(StringUtil.lineSeparator);
		}
		// Timeouts left unset in object-management print as "Not Set" instead of null.
		buffer.append("PassivationTimeout : ").append(getPassivationTimeout() == null ? "Not Set" : getPassivationTimeout()).append(StringUtil.lineSeparator);
		buffer.append("DisconnectTimeout : ").append(getDisconnectTimeout() == null ? "Not Set" : getDisconnectTimeout()).append(StringUtil.lineSeparator);
		// Clustering prints true only when a clustering element exists and its enable-clustering
		// flag is true.
		buffer.append("EJBClustering : ").append(
				getClusterDesc() != null &&	getClusterDesc().getEnableClustering().booleanValue()
				).append(StringUtil.lineSeparator);
		return buffer.toString();
	}

	public long getEJBBeanResizingPeriod() {
		return objectManagementType.getBeanPool().getResizingPeriod();
	}
	
	public String getIIOPEJBHomeImplClassName() {
		return iiopEjbHomeImplClassName;
	}

	public String getIIOPEJBObjectImplClassName() {
		return iiopEjbObjectImplClassName;
	}
	
	public void setIIOPEJBHomeImplClassName(String s) {
		this.iiopEjbHomeImplClassName = s;
	}

	public void setIIOPEJBObjectImplClassName(String s) {
		this.iiopEjbObjectImplClassName = s;
	}
	
	public ModulePair getModulePair() {
		return modulePair;
	}

	public List getServiceRefPairs() {
		return serviceRefPairs;
	}

	public void setServiceRefPairs(List serviceRefPairs) {
		this.serviceRefPairs = serviceRefPairs;
	}
	
	// return original ejb bean class name.
	public String getOriginalEJBBeanClassName() {
		// In this class this is the same value as getFullEJBBeanClassName.
		return getFullEJBBeanClassName();
	}

	public JeusBeanType getJeusBeanType() {
		return jeusBean;
	}
	
	public abstract Object getEjbJarType();

	public BeanInfo getBeanInfo() {
		return beanInfo;
	}

	public void setBeanInfo(EntityBeanInfo beanInfo) {
		this.beanInfo = beanInfo;
	}

	public void setUnspecifiedTransactionAttr(int unspecifiedTransactionIntType) {
		this.unspecifiedTxAttr = unspecifiedTransactionIntType;
	}

	public int getTxAttributeWithTxInfo(Method m, int type)
	throws EJBSourceGeneratorException {
		// The module's transaction info is looked up by this bean's ejbName and passed as a Map
		// along with unspecifiedTxAttr, which is 0 unless setUnspecifiedTransactionAttr ran first.
		return jeus.ejb.compiler.BeanInfo.getTxAttributeWithTxInfo(m, type,
			(Map)getModulePair().getTransactionInfo().get(ejbName),
			this.unspecifiedTxAttr,
			2);
	}

	public boolean useJeusRmi() {
		// An explicit jeus-rmi setting in jeus-ejb-dd.xml, true or false, overrides the
		// server-wide JeusEJBProperties.JEUS_RMI default.
		if(jeusBean.isSetJeusRmi())
			return jeusBean.getJeusRmi();
		return JeusEJBProperties.JEUS_RMI;
	}
}
