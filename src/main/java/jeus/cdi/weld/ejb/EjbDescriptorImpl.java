/*
 * Adapts the container's BeanInfo metadata to Weld's EJB descriptor interface, so the CDI layer
 * can read a bean's name, module, class, kind, client views and remove methods. Each query reads
 * the wrapped BeanInfo afresh, and no results are cached. The collection queries cast to
 * SessionBeanInfo only after checking that the EJB type is SESSION, and return an empty set for
 * any other kind of bean. EjbServicesImpl casts Weld descriptors back to this class and reaches
 * the BeanInfo through getBeanInfo.
 */
package jeus.cdi.weld.ejb;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.SessionBeanInfo;

import org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor;
import org.jboss.weld.ejb.spi.EjbDescriptor;

public class EjbDescriptorImpl<T> implements EjbDescriptor<T> {
	
	/**
	 * The wrapped metadata; every getter delegates to it and this class keeps no other state.
	 */
	private BeanInfo ejbDesc;
	
	public EjbDescriptorImpl(BeanInfo beanInfo) {
		ejbDesc = beanInfo;
	}

	public String getModuleName() {
		return ejbDesc.getModuleId();
	}

	public String getEjbName() {
		return ejbDesc.getBeanName();
	}
	
	public BeanInfo getBeanInfo() {
		return ejbDesc;
	}

	@Override
	public Class<T> getBeanClass() {
		return ejbDesc.getBeanClass();
	}

	@Override
	public Collection<BusinessInterfaceDescriptor<?>> getLocalBusinessInterfaces() {
		// A LinkedHashSet keeps insertion order, so the first element is the first local interface
		// that is not skipped, or else the bean class. EjbServicesImpl.getInterfaceName takes
		// exactly that first element.
		Set<BusinessInterfaceDescriptor<?>> localBusIntfs = new LinkedHashSet<BusinessInterfaceDescriptor<?>>();
		if (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION)) {
			SessionBeanInfo sessionDesc = (SessionBeanInfo) ejbDesc;
			// A bean that exposes only the no-interface view contributes no interfaces here; at
			// most, its bean class is added below.
			if( !sessionDesc.hasOnlyNoInterfaceView() ){
				Set<BusinessInterface> localNames = sessionDesc.getLocalBusinessInterfaces();
				for (BusinessInterface local : localNames) {
					Class localBizInterfaceClass = local.getAsClassInstance();
					// skip container-generated local interfaces
					if( localBizInterfaceClass.getName().contains("ocalIntfFor__") ) continue;
					// Descriptors compare by class, so an interface that repeats is stored once.
					BusinessInterfaceDescriptor<?> busIntfDesc = new BusinessInterfaceDescriptorImpl(localBizInterfaceClass);
					localBusIntfs.add(busIntfDesc);
				}
			}
			// A local-bean (no-interface) view is reported under the bean class itself, after any
			// interfaces.
			if (sessionDesc.isLocalBean()) {
				BusinessInterfaceDescriptor busIntfDesc = new BusinessInterfaceDescriptorImpl(sessionDesc.getBeanClass());
				localBusIntfs.add(busIntfDesc);
			}
		}
		return localBusIntfs;
	}

	@Override
	public Collection<BusinessInterfaceDescriptor<?>> getRemoteBusinessInterfaces() {
		// A plain HashSet, so unlike the local set its iteration order does not follow declaration
		// order. getInterfaceName uses its first element only when there is no local view.
		Set<BusinessInterfaceDescriptor<?>> remoteBusIntfs = new HashSet<BusinessInterfaceDescriptor<?>>();
		if (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION)) {
			SessionBeanInfo sessionDesc = (SessionBeanInfo) ejbDesc;
			Set<BusinessInterface> remoteNames = sessionDesc.getRemoteBusinessInterfaces();
			for (BusinessInterface remote : remoteNames) {
				Class localBizInterfaceClass = remote.getAsClassInstance();
				BusinessInterfaceDescriptor busIntfDesc = new BusinessInterfaceDescriptorImpl(localBizInterfaceClass);
				remoteBusIntfs.add(busIntfDesc);
			}
			if (sessionDesc.isLocalBean()) {
				BusinessInterfaceDescriptor busIntfDesc = new BusinessInterfaceDescriptorImpl(sessionDesc.getBeanClass());
				remoteBusIntfs.add(busIntfDesc);
			}
		}
		return remoteBusIntfs;
	}

	@Override
	public Collection<Method> getRemoveMethods() {
		// Stays empty except for a stateful session bean, for which the container's own set is
		// returned as it is.
		Set<Method> removeMethods = new HashSet<Method>(); 
		if (ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION)) {
			SessionBeanInfo sessionDesc = (SessionBeanInfo) ejbDesc;
			if(sessionDesc.isStateful() ){
				removeMethods = sessionDesc.getRemoveMethods();
			}
		}
		return removeMethods;
	}

	@Override
	public boolean isStateless() {
		return ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION) && ((SessionBeanInfo)ejbDesc).isStateless();
	}

	@Override
	public boolean isSingleton() {
		return ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION) && ((SessionBeanInfo)ejbDesc).isSingleton();
	}

	@Override
	public boolean isStateful() {
		return ejbDesc.getEJBType().equals(EnterpriseBeanType.SESSION) && ((SessionBeanInfo)ejbDesc).isStateful();
	}

	@Override
	public boolean isMessageDriven() {
		return ejbDesc.getEJBType().equals(EnterpriseBeanType.MESSAGE_DRIVEN) ;
	}

	@Override
	public boolean isPassivationCapable() {
		// Message-driven, singleton and stateless beans are never passivation capable; for the
		// remaining beans the answer comes from their SessionBeanInfo.
		return !isMessageDriven() && !isSingleton() && !isStateless() && ((SessionBeanInfo)ejbDesc).isPassivationCapable();
	}
}
