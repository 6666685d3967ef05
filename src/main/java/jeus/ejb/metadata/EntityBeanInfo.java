/*
 * Adapts the entity-bean descriptor data held in an EntityBeanPair to the BeanInfo contract,
 * mostly by forwarding getters and several setters to that pair. setBeanPair must run before any
 * forwarding method, because the pair field starts null and those methods dereference it. It also
 * links the pair back to this object and records whether the pair is the container-managed
 * variant. The transaction default is translated from the pair's int code into a
 * TransactionAttributeType, and reference lookups are split between the pair and the module.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.List;

import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBException;

import jeus.container.namingenv.DuplicateEntryException;
import jeus.container.namingenv.EnvRef;
import jeus.container.namingenv.NamingEnvManager;
import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.EnterpriseBeanType;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.EjbRefType;
import jeus.xml.binding.j2ee.EnvEntryType;
import jeus.xml.binding.j2ee.MessageDestinationRefType;
import jeus.xml.binding.j2ee.ResourceEnvRefType;
import jeus.xml.binding.j2ee.ResourceRefType;
import jeus.xml.binding.j2ee.SecurityRoleRefType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.ExportIiopType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.SecurityInteropType;
import jeus.xml.binding.jeusDD.ServiceClientType;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

public class EntityBeanInfo extends BeanInfo {
	/**
	 * Descriptor pair that most methods read from and write to; stays null until setBeanPair runs,
	 * so any delegating call made earlier throws NullPointerException.
	 */
	private EntityBeanPair beanPair;

	/**
	 * Only ever set to true, by setBeanPair when it receives a CMEntityBeanPair; nothing in this
	 * class sets it back to false.
	 */
	private boolean isCMP;

	/**
	 * Passes ENTITY as the bean type to BeanInfo; the descriptor pair is attached afterwards
	 * through setBeanPair, not here.
	 */
	public EntityBeanInfo(String beanName, Class beanClass, ModuleInfo moduleInfo) {
		super(beanName, beanClass, EnterpriseBeanType.ENTITY, moduleInfo);
	}

	public EntityBeanPair getBeanPair() {
		return beanPair;
	}

	/**
	 * Stores the pair, registers this object on it so the pair can reach its bean metadata, then
	 * flags the bean as CMP when the pair is the container-managed subtype. A null argument is
	 * assigned to the field first and then throws at the setBeanInfo call.
	 */
	public void setBeanPair(EntityBeanPair beanPair) {
		this.beanPair = beanPair;
		this.beanPair.setBeanInfo(this);
		if (beanPair instanceof CMEntityBeanPair) {
			this.isCMP = true;
		}
	}

	public boolean isCMP() {
		return isCMP;
	}

	@Override
	public String getLocalExportName() {
		return beanPair.getLocalExportName();
	}

	@Override
	public String getEJBLocalHomeClassName() {
		return beanPair.getEJBLocalHomeClassName();
	}

	@Override
	public String getEJBLocalObjectClassName() {
		return beanPair.getEJBLocalObjectClassName();
	}

	@Override
	public boolean isConManagedEntityBean() {
		// Tests the type of the current pair on each call, whereas isCMP returns the flag recorded
		// when setBeanPair ran.
		return beanPair instanceof CMEntityBeanPair;
	}

	@Override
	public boolean isAutoKeyGenerator() {
		return beanPair.isAutoKeyGenerator();
	}

	public String getLocalExportName(EjbLocalRefType ejbRefType) throws EJBDescriptorValidationException {
		// Resolves a referenced local bean through the module rather than this bean's pair; the
		// no-argument getLocalExportName instead returns this bean's own local export name from
		// the pair.
		return this.moduleInfo.getLocalExportName(ejbRefType);
	}

	@Override
	public String getBeanClassFullName() {
		// Joins the pair's package and class name with a dot, so package "a.b" and class "C" give
		// "a.b.C"; getBeanClassSimpleName returns only the "C" part.
		return beanPair.getBeanPackageName() + "." + beanPair.getBeanClassName();
	}

	@Override
	public String getEJBHomeClassName() {
		return beanPair.getEJBHomeClassName();
	}

	@Override
	public void setEJBHomeClassName(String className) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getEJBObjectClassName() {
		return beanPair.getEJBObjectClassName();
	}

	@Override
	public void setEJBObjectClassName(String className) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void setEJBLocalHomeClassName(String defaultlocalhomeclassname) {
		// The local home and local object class names, and the implementation class names below,
		// are written into the pair, so the matching getters read back what was set here.
		this.beanPair.setEJBLocalHomeClassName(defaultlocalhomeclassname);
	}

	@Override
	public void setEJBLocalObjectClassName(String defaultlocalobjectclassname) {
		this.beanPair.setEJBLocalObjectClassName(defaultlocalobjectclassname);
	}

	@Override
	public void setEJBHomeImplClassName(String homeImpl) {
		this.beanPair.setEJBHomeImplClassName(homeImpl);
	}

	@Override
	public void setEJBObjectImplClassName(String objectImpl) {
		this.beanPair.setEJBObjectImplClassName(objectImpl);
	}

	@Override
	public void setEJBLocalHomeImplClassName(String localHomeImpl) {
		this.beanPair.setEJBLocalHomeImplClassName(localHomeImpl);
	}

	@Override
	public void setEJBLocalObjectImplClassName(String localObjectImpl) {
		this.beanPair.setEJBLocalObjectImplClassName(localObjectImpl);
	}

	@Override
	public Method getTimeoutMethod() {
		// Returns null on every call; setTimeoutMethod stores nothing, so there is no value to
		// return.
		return null;
	}

	@Override
	public void setTimeoutMethod(Method timeoutMethod) {
		// NOP for entity beans
	}

	@Override
	public boolean isContainerManagedTx() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public boolean isBeanManagedTx() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void setBeanManagedTx(boolean isBeanManagedTx) {
		// NOP for entity beans
	}

	// DD stuff
	public List<EnvEntryType> getEnvs() {
		// Returns whatever list the pair holds for environment entries; each reference getter that
		// follows does the same for its own reference kind.
		return this.beanPair.getEnvs();
	}

	public List<EjbRefType> getEJBRefs() {
		return this.beanPair.getEJBRefs();
	}

	public List<EjbLocalRefType> getEJBLocalRefs() {
		return this.beanPair.getEJBLocalRefs();
	}

	@Override
	public List<ServiceRefType> getServiceRefs() {
		return this.beanPair.getServiceRefs();
	}

	public List<ResourceRefType> getResourceRefs() {
		return this.beanPair.getResourceRefs();
	}

	public List<ResourceEnvRefType> getResourceEnvRefs() {
		return this.beanPair.getResourceEnvRefs();
	}

	public List<MessageDestinationRefType> getMessageDestinationRefs() {
		return this.beanPair.getMessageDestinationRefs();
	}

	public void setEnvs(List<EnvEntryType> envEntries) {
		throw new RuntimeException("Not implemented");
	}

	public void setEJBRefs(List<EjbRefType> ejbRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setEJBLocalRefs(List<EjbLocalRefType> ejbLocalRefs) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void setServiceRefs(List<ServiceRefType> serviceRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setResourceRefs(List<ResourceRefType> resourceRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setResourceEnvRefs(List<ResourceEnvRefType> resourceEnvRefs) {
		throw new RuntimeException("Not implemented");
	}

	public void setMessageDestinationRefs(List<MessageDestinationRefType> messageDestRefs) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public List<SecurityRoleRefType> getRoleLinkList() {
		return this.beanPair.getRoleLinkList();
	}

	@Override
	public void setRoleLinkList(List<SecurityRoleRefType> securityRoleRefs) {
		throw new RuntimeException("Not implemented");
	}

	public NamingEnvManager getEnvironment() {
		throw new RuntimeException("Not implemented");
	}

	public void addBeanClassEnvironmentEntry(EnvRef entry) throws DuplicateEntryException {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public JeusBeanType getJeusBeanType() {
		// The JEUS-specific bean descriptor comes from the pair as is.
		return this.beanPair.getJeusBeanType();
	}

	@Override
	public boolean isEntityBean() {
		// Defers to the pair rather than answering with a constant.
		return this.beanPair.isEntityBean();
	}

	public String getBeanPackageName() {
		return this.beanPair.getBeanPackageName();
	}

	@Override
	public String getBeanClassSimpleName() {
		// Class name without the package; getBeanClassFullName adds the package in front.
		return this.beanPair.getBeanClassName();
	}

	@Override
	public boolean isInvocationWithHttp() {
		return this.beanPair.isInvocationWithHttp();
	}

	@Override
	public void setInvocationWithHttp(String httpURL, int httpPort) throws JAXBException {
		this.beanPair.setInvocationWithHttp(httpURL, httpPort);
	}

	@Override
	public boolean isExportIIOP() {
		// Answered by the pair's getExportIIOP, while getExportIiopType returns the full IIOP
		// export settings.
		return this.beanPair.getExportIIOP();
	}

	@Override
	public ExportIiopType getExportIiopType() {
		return this.beanPair.getExportIiopType();
	}

	@Override
	public ClusteringType getClusterDesc() {
		return this.beanPair.getClusterDesc();
	}

    @Override
    public SecurityInteropType getEJBCSIDescriptor() {
        return this.beanPair.getEJBCSIDescriptor();
    }

    @Override
	public String getEJBObjectImplClassName() {
		return this.beanPair.getEJBObjectImplClassName();
	}

	@Override
	public String getEJBHomeImplClassName() {
		return this.beanPair.getEJBHomeImplClassName();
	}

	@Override
	public int getExportPort() {
		return this.beanPair.getExportPort();
	}

	@Override
	public String getRemoteEjbHomeJndiName() {
		// Reads the same pair value as getExportName, so the remote home JNDI name and the export
		// name always agree.
		return this.beanPair.getExportName();
	}

	@Override
	public void setRemoteEjbHomeJndiName(String exportedComponentJndiName) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getLocalEjbHomeJndiName() {
		// Same pair value as the no-argument getLocalExportName.
		return this.beanPair.getLocalExportName();
	}

	@Override
	public void setLocalEjbHomeJndiName(String exportedLocalComponentJndiName) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getExportName() {
		return this.beanPair.getExportName();
	}

	@Override
	public boolean hasRemoteEjbHome() {
		// A remote home counts as present exactly when the pair has a home class name; a null name
		// means none.
		return this.beanPair.getEJBHomeClassName() != null;
	}

	@Override
	public boolean hasLocalEjbHome() {
		// A local home counts as present exactly when the pair has a local home class name.
		return this.beanPair.getEJBLocalHomeClassName() != null;
	}

	@Override
	public String getEJBLocalObjectImplClassName() {
		return this.beanPair.getEJBLocalObjectImplClassName();
	}

	@Override
	public String getEJBLocalHomeImplClassName() {
		return this.beanPair.getEJBLocalHomeImplClassName();
	}

	@Override
	public Long getPassivationTimeout() {
		return beanPair.getPassivationTimeout();
	}

	@Override
	public Long getDisconnectTimeout() {
		return this.beanPair.getDisconnectTimeout();
	}

	@Override
	public String getModuleId() {
		// The module id is the pair's module name.
		return this.beanPair.getModuleName();
	}

	@Override
	public String getHttpURL() {
		return this.beanPair.getHttpURL();
	}

	@Override
	public int getHttpPort() {
		return this.beanPair.getHttpPort();
	}

	@Override
	public int getThreadPoolMax() {
		return this.beanPair.getThreadPoolMax();
	}

	public String getRunAsRole() {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void setRunAsRole(String runAsRole) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public String getRunAsPrincipal() {
		// The run-as principal is the pair's run-as name.
		return this.beanPair.getRunAsName();
	}

	@Override
	public int getCapacity() {
		return this.beanPair.getCapacity();
	}

	@Override
	public int getEJBBeanPoolSize() {
		return this.beanPair.getEJBBeanPoolSize();
	}

	@Override
	public int getEJBBeanPoolMax() {
		return this.beanPair.getEJBBeanPoolMax();
	}

	@Override
	public int getConnectPoolSize() {
		return this.beanPair.getConnectPoolSize();
	}

	@Override
	public int getConnectPoolMax() {
		return this.beanPair.getConnectPoolMax();
	}

	@Override
	public long getConnectPoolResizingPeriod() {
		return this.beanPair.getConnectPoolResizingPeriod();
	}

	@Override
	public boolean isUseAccessControl() {
		return this.beanPair.isUseAccessControl();
	}

	@Override
	public String getSecurityPolicyID() {
		return this.beanPair.getSecurityPolicyID();
	}

	@Override
	public TransactionAttributeType getUnspecifiedTransactionType() {
		// The pair keeps the default transaction attribute as a TransactionInfo int constant; this
		// switch maps each of the six known constants to its enum value.
		int intAttr = beanPair.getUnspecifiedTransactionIntType();
		switch (intAttr) {
		case TransactionInfo.NotSupported:
			return TransactionAttributeType.NOT_SUPPORTED;
		case TransactionInfo.Required:
			return TransactionAttributeType.REQUIRED;
		case TransactionInfo.Supports:
			return TransactionAttributeType.SUPPORTS;
		case TransactionInfo.RequiresNew:
			return TransactionAttributeType.REQUIRES_NEW;
		case TransactionInfo.Mandatory:
			return TransactionAttributeType.MANDATORY;
		case TransactionInfo.Never:
			return TransactionAttributeType.NEVER;
		default:
			// Any code outside the six cases falls back to SUPPORTS, the same result the Supports
			// case gives.
			return TransactionAttributeType.SUPPORTS;
		}
	}

	@Override
	public WebservicesPair getWebservicesPair() {
		return this.beanPair.getWebservicesPair();
	}

	@Override
	public long getEJBBeanResizingPeriod() {
		return beanPair.getEJBBeanResizingPeriod();
	}

	@Override
	public String getIIOPEJBHomeImplClassName() {
		return beanPair.getIIOPEJBHomeImplClassName();
	}

	@Override
	public String getIIOPEJBObjectImplClassName() {
		return beanPair.getIIOPEJBObjectImplClassName();
	}

	@Override
	public void setIIOPEJBHomeImplClassName(String s) {
		beanPair.setIIOPEJBHomeImplClassName(s);
	}

	@Override
	public void setIIOPEJBObjectImplClassName(String s) {
		beanPair.setIIOPEJBObjectImplClassName(s);
	}

	@Override
	public List getServiceRefPairs() {
		// Raw list passed through from the pair; the element type is not checked here.
		return beanPair.getServiceRefPairs();
	}

	@Override
	public void setServiceRefPairs(List serviceRefPairs) { 
		// Stores the given raw list on the pair, so getServiceRefPairs then returns what the pair
		// keeps.
		beanPair.setServiceRefPairs(serviceRefPairs);
	}

    @Override
    public ServiceClientType getWebservicesClientDD(ServiceRefType serviceRef) throws EJBDescriptorValidationException {
        // Finds the web-services client descriptor for the given service reference through the
        // pair, which may throw a validation exception.
        return beanPair.getWebservicesClientDD(serviceRef);
    }

	@Override
	public String getEJBRefJndiNameFromDD(String refName) {
		throw new RuntimeException("Not implemented");
	}

	public String getJndiName(EjbRefType ejbRefType) throws EJBDescriptorValidationException {
		// Each getJndiName overload forwards to the pair's overload for the same reference type;
		// which one runs is fixed at compile time by the argument's declared type.
		return beanPair.getJndiName(ejbRefType);
	}

	public String getEjbRefExportName(String refName, String link, boolean isRemote, boolean isComponentType) {
		throw new RuntimeException("Not implemented");
	}

	public String getEjbRefExportName(String refName, String link, String businessInterface) {
		throw new RuntimeException("Not implemented");
	}

	public String getJndiName(EjbLocalRefType ejbRefType) throws EJBDescriptorValidationException {
		return beanPair.getJndiName(ejbRefType);
	}

	public String getJndiName(ResourceRefType resRef) throws EJBDescriptorValidationException {
		return beanPair.getJndiName(resRef);
	}

	public String getJndiName(ResourceEnvRefType resRef) throws EJBDescriptorValidationException {
		return beanPair.getJndiName(resRef);
	}

	public String getJndiName(MessageDestinationRefType resRef) throws EJBDescriptorValidationException {
		return beanPair.getJndiName(resRef);
	}
}
