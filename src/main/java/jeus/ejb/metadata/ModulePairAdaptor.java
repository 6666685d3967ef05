/*
 * Adapts a ModuleInfo to the ModulePair API, passing the module's deployment descriptors, app name
 * and security domain to the superclass, and answers bean-pair lookups from the ModuleInfo.
 */
package jeus.ejb.metadata;

import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.ModulePair;

public class ModulePairAdaptor extends ModulePair{

	private ModuleInfo moduleInfo;

	public ModulePairAdaptor(ModuleInfo mInfo) throws JAXBException, EJBDescriptorValidationException {
		super(mInfo.ejbJar, mInfo.ejbDD, mInfo.getAppName(), mInfo.getSecurityDomain(), null);
		this.moduleInfo = mInfo;
	}
	
	public List getBeanPairList() {
		return moduleInfo.getBeanPairList();
	}
	
	public BeanPair getBeanPair(String linkEjbName) {
		// Casts to EntityBeanInfo, so the linked name must resolve to an entity bean or a
		// ClassCastException is thrown.
		EntityBeanInfo cmpInfo = (EntityBeanInfo) moduleInfo.getBeanInfo(linkEjbName);
		return cmpInfo.getBeanPair();
	}
	
}
