/*
 * Implements Weld's EJB services on top of the deployed EJB modules. resolveEjb finds a bean's
 * session container by module and EJB name, creates a business object, picks one client view name
 * and wraps the proxy, or its serializable factory, in a SessionObjectReferenceImpl.
 * registerInterceptors turns Weld's interceptor bindings into InterceptorInfo entries keyed by
 * interceptor class. It stores them on the bean metadata as CDI bindings and has the container
 * reinitialise its user interceptors. Both expect EjbDescriptorImpl instances, which
 * registerInterceptors first unwraps from Weld's internal descriptor.
 */
package jeus.cdi.weld.services;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.enterprise.inject.spi.InterceptionType;
import javax.enterprise.inject.spi.Interceptor;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;

import jeus.cdi.weld.ejb.EjbDescriptorImpl;
import jeus.cdi.weld.ejb.SessionObjectReferenceImpl;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.LocalBusinessObjectClientHandler;
import jeus.ejb.client.jeus8.EJB3ObjectClientProxyHandler;
import jeus.ejb.container3.BaseBeanContainer;
import jeus.ejb.container3.MessageDrivenContainer;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_CDI_Exception;

import org.jboss.weld.ejb.InternalEjbDescriptor;
import org.jboss.weld.ejb.api.SessionObjectReference;
import org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor;
import org.jboss.weld.ejb.spi.EjbDescriptor;
import org.jboss.weld.ejb.spi.EjbServices;
import org.jboss.weld.ejb.spi.InterceptorBindings;

public class EjbServicesImpl implements EjbServices{

	/**
	 * The deployers searched by module name; set in the constructor and only read afterwards.
	 */
	List<EJBModuleDeployer> ejbModuleDeployers = null;
	
	public EjbServicesImpl(List<EJBModuleDeployer> ejbModules) {
		this.ejbModuleDeployers = ejbModules;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public SessionObjectReference resolveEjb(org.jboss.weld.ejb.spi.EjbDescriptor<?> ejbDescriptor) {
		// Any failure, including a container that cannot be found, ends in an
		// IllegalStateException naming the bean class.
		try {
			SessionContainer beanContainer = findEJBContainer(ejbDescriptor);
			BusinessObjectHandler handler = (BusinessObjectHandler) beanContainer.createObject(
					EJBIfObjectType.BUSINESSOBJECT, null, null);

			// lookup interface name for cdi
			String interfaceName = getInterfaceName(ejbDescriptor);

			Object ejbRef = handler.getClientProxy(interfaceName);
			
			beanContainer.initializeContextForWeld(handler);

			// A JDK proxy whose handler is one of the two known client handler types is replaced
			// by its serializable object factory, which SessionObjectReferenceImpl.getHandler
			// converts back through createObject. Any other reference is kept as it is.
			if (Proxy.isProxyClass(ejbRef.getClass())) {
				InvocationHandler ejbHandler = Proxy.getInvocationHandler(ejbRef);
				if (ejbHandler instanceof LocalBusinessObjectClientHandler) {
					ejbRef = ((LocalBusinessObjectClientHandler) ejbHandler).getSerializableObjectFactory();
				} else if (ejbHandler instanceof EJB3ObjectClientProxyHandler) {
					ejbRef = ((EJB3ObjectClientProxyHandler) ejbHandler).getSerializableObjectFactory();
				}
			}
			
			return new SessionObjectReferenceImpl(ejbRef);
		} catch (Exception e) {
			throw new IllegalStateException( ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._9, new Object[]{ejbDescriptor.getBeanClass()}) , e);
		}
	}
	
	/**
	 * Picks one client view by priority: the generated interface name for a bean with only a
	 * no-interface view, else the first local view, else the first remote view. Returns null when
	 * none applies. The local choice follows declaration order; the remote choice depends on
	 * HashSet order.
	 */
	private String getInterfaceName(org.jboss.weld.ejb.spi.EjbDescriptor<?> ejbDescriptor) {
		EjbDescriptorImpl jeusEJBDesImpl = (EjbDescriptorImpl) ejbDescriptor;
		SessionBeanInfo beanInfo = (SessionBeanInfo)jeusEJBDesImpl.getBeanInfo();
		
		String clientView = null;
		if( beanInfo.hasOnlyNoInterfaceView()) {
			// no interface view
			clientView = beanInfo.getGenInterfaceName();
		}else if( !(jeusEJBDesImpl.getLocalBusinessInterfaces().isEmpty()) ) {
			// get interface name
			org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor businessInterfaceDescriptor = 
					(BusinessInterfaceDescriptor) jeusEJBDesImpl.getLocalBusinessInterfaces().iterator().next();
			clientView = businessInterfaceDescriptor.getInterface().getName();
		}else if( !(jeusEJBDesImpl.getRemoteBusinessInterfaces().isEmpty()) ) {
			org.jboss.weld.ejb.spi.BusinessInterfaceDescriptor businessInterfaceDescriptor = 
					(BusinessInterfaceDescriptor) jeusEJBDesImpl.getRemoteBusinessInterfaces().iterator().next();
			clientView = businessInterfaceDescriptor.getInterface().getName();
		}
		
		return clientView;
	}
	
	/**
	 * Returns the container registered under the EJB name in the deployer whose unique module name
	 * equals the bean's module id, or null when no deployer matches.
	 */
	private SessionContainer findEJBContainer(org.jboss.weld.ejb.spi.EjbDescriptor<?> ejbDescriptor)  {
		EjbDescriptorImpl jeusEJBDesImpl = (EjbDescriptorImpl) ejbDescriptor;
		String moduleId = jeusEJBDesImpl.getBeanInfo().getModuleId();
		
		EJBModuleDeployer targetEJBModule = null;
		// The loop does not stop at a match, so if two deployers share the module name, the last
		// one wins.
		for( EJBModuleDeployer ejbModule : ejbModuleDeployers ) {
			if( ejbModule.getUniqueModuleName().equals(moduleId)){
				targetEJBModule = ejbModule;
			}
		}
		if( targetEJBModule != null ){
			return (SessionContainer) targetEJBModule.getContainer(ejbDescriptor.getEjbName());
		}
		return null;
	}
	
	/**
	 * The same lookup as findEJBContainer, but typed as BaseBeanContainer so that a message-driven
	 * container can also be returned.
	 */
	private BaseBeanContainer findAnyEJBContainer(org.jboss.weld.ejb.spi.EjbDescriptor<?> ejbDescriptor) {
		EjbDescriptorImpl jeusEJBDesImpl = (EjbDescriptorImpl) ejbDescriptor;
		String moduleId = jeusEJBDesImpl.getBeanInfo().getModuleId();
		
		EJBModuleDeployer targetEJBModule = null;
		for( EJBModuleDeployer ejbModule : ejbModuleDeployers ) {
			if( ejbModule.getUniqueModuleName().equals(moduleId)){
				targetEJBModule = ejbModule;
			}
		}
		if( targetEJBModule != null ){
			return (BaseBeanContainer ) targetEJBModule.getContainer(ejbDescriptor.getEjbName());
		}
		return null;
	}


	/**
	 * Builds the CDI interceptor metadata for one bean in four passes. It registers every
	 * interceptor class, adds lifecycle callbacks, adds around-invoke and around-timeout methods
	 * for each public bean method, and then publishes the result and reinitialises the container's
	 * interceptors.
	 */
	@Override
	public void registerInterceptors(org.jboss.weld.ejb.spi.EjbDescriptor<?> ejbDesc, 
			InterceptorBindings interceptorBindings) {
		
		// if descriptor is already a weld descriptor, retrieve delegated object
		if( ejbDesc instanceof  InternalEjbDescriptor) {
			// The cast to EjbDescriptorImpl below needs the descriptor inside Weld's wrapper.
			ejbDesc = ((InternalEjbDescriptor)ejbDesc).delegate();
		}
		BeanInfo jeusBeanInfo = ((EjbDescriptorImpl)ejbDesc).getBeanInfo();
    	 
		// Keyed by interceptor class name in first-seen order. Each class gets one InterceptorInfo
		// however many bindings name it, and the final order follows getAllInterceptors.
		LinkedHashMap<String,InterceptorInfo> interceptorInfoMap = 
				new LinkedHashMap<String, InterceptorInfo>();
		
		for (Interceptor next:interceptorBindings.getAllInterceptors()){
			String interceptorName=next.getBeanClass().getName();
			if(interceptorInfoMap.get(interceptorName)==null){
				InterceptorInfo interceptorInfo= makeEjbInterceptor(next);
				interceptorInfoMap.put(interceptorName, interceptorInfo);
			}
		} 

		addMethodToInterceptorInfo(InterceptionType.POST_CONSTRUCT,
				interceptorBindings.getLifecycleInterceptors(InterceptionType.POST_CONSTRUCT), interceptorInfoMap);
		addMethodToInterceptorInfo(InterceptionType.PRE_DESTROY,
				interceptorBindings.getLifecycleInterceptors(InterceptionType.PRE_DESTROY), interceptorInfoMap);
		addMethodToInterceptorInfo(InterceptionType.PRE_PASSIVATE,
				interceptorBindings.getLifecycleInterceptors(InterceptionType.PRE_PASSIVATE), interceptorInfoMap);
		addMethodToInterceptorInfo(InterceptionType.POST_ACTIVATE, 
				interceptorBindings.getLifecycleInterceptors( InterceptionType.POST_ACTIVATE), interceptorInfoMap);
		
		// cdi's interception types
		Class ejbBeanClass = jeusBeanInfo.getBeanClass();
		// getMethods includes inherited public methods. An interceptor bound to several of them is
		// passed to addMethodToInterceptorInfo once for each, and the same methods are handed to
		// its InterceptorInfo again each time.
		for (Method m : ejbBeanClass.getMethods()) {
			addMethodToInterceptorInfo( InterceptionType.AROUND_INVOKE, 
					interceptorBindings.getMethodInterceptors( InterceptionType.AROUND_INVOKE, m), interceptorInfoMap);
			addMethodToInterceptorInfo( InterceptionType.AROUND_TIMEOUT, 
					interceptorBindings.getMethodInterceptors( InterceptionType.AROUND_TIMEOUT, m), interceptorInfoMap);
		}
		InterceptorBindingInfo interceptorBindingInfo = new InterceptorBindingInfo();
		for (InterceptorInfo ii : interceptorInfoMap.values()) {
			interceptorBindingInfo.addInterceptor(ii);
		}
		jeusBeanInfo.setCDIIntercetorBindings(interceptorBindingInfo);
		
		// Only session and message-driven containers reload their interceptors. If no container is
		// found, the bindings remain stored on the BeanInfo only.
		BaseBeanContainer container = findAnyEJBContainer(ejbDesc);
		if( container != null && ( container instanceof SessionContainer || container instanceof MessageDrivenContainer ) ) {
			container.getUserInterceptorManager().initInterceptors();
		}
	}
	
	  private void addMethodToInterceptorInfo(InterceptionType interceptionType, 
			  List<Interceptor<?>> lifecycleList, LinkedHashMap<String,InterceptorInfo> interceptorInfoMap){
        if (lifecycleList == null)
     	   return;
        
		for (Interceptor next:lifecycleList){
    		String interceptorName=next.getBeanClass().getName();
    		InterceptorInfo interceptorInfo=interceptorInfoMap.get(interceptorName);
    		
    		if( interceptorInfo == null ) {
    			// register an interceptor not yet known
    			interceptorInfo=makeEjbInterceptor(next);
    			interceptorInfoMap.put(interceptorName, interceptorInfo);    			
    		}
    		    		
    		// Methods are looked up per interceptor class, so the bean method a binding came from
    		// does not change which methods are added.
    		List<Method> methods = getInterceptorMethods(next.getBeanClass(),getInterceptorAnnotationType(interceptionType));
    		for (Method method : methods) {
    			switch (interceptionType) {
    			case POST_CONSTRUCT:
    				interceptorInfo.addCallbackMethod( CallbackType.POST_CONSTRUCT, method);
    				break;
    			case PRE_DESTROY:
    				interceptorInfo.addCallbackMethod( CallbackType.PRE_DESTROY, method);
    				break;
    			case PRE_PASSIVATE:
    				interceptorInfo.addCallbackMethod( CallbackType.PRE_PASSIVATE, method);
    				break;
    			case POST_ACTIVATE:
    				interceptorInfo.addCallbackMethod( CallbackType.POST_ACTIVATE, method);
    				break;
    			case AROUND_INVOKE:
					interceptorInfo.addAroundInvokeMethod(method);
					break;
    			case AROUND_TIMEOUT:
    				interceptorInfo.addAroundTimeoutMethod(method);
    				break;						
    			default:
    				throw new IllegalArgumentException( ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._1, new Object[]{interceptionType}));
    			}
    		}
    	}
	  }
	
	  /**
	   * Collects at most one annotated method per class, ordered from interceptorClass up through
	   * its superclasses. The list is empty when none declares one.
	   */
	  private List<Method> getInterceptorMethods( Class<?> interceptorClass, Class<?> annotationClass ) {
		  List<Method> methods = new ArrayList<Method>();
		  Class<?> currentClass = interceptorClass;
		  // Walks up to, but not into, Object; classes that declare no annotated method are skipped.
		  while (!currentClass.equals(Object.class)) {
			  for (Method next : currentClass.getDeclaredMethods()) {
				  if (next.getAnnotation((Class) annotationClass) != null) {
					  // getInterceptorMethod scans currentClass again and returns its first
					  // annotated method; the break then moves on to the superclass.
					  methods.add(getInterceptorMethod(currentClass, annotationClass));
					  break;
				  }
			  }
              currentClass = currentClass.getSuperclass();
          }
		  return methods;
	  }
	 
	  /**
	   * Maps each of the six interception types handled here to the annotation that marks such
	   * methods on an interceptor class; any other type throws IllegalArgumentException.
	   */
	  private Class<?> getInterceptorAnnotationType( InterceptionType interceptionType ) {
	    	switch (interceptionType) {
	    	case POST_CONSTRUCT:
	    		return PostConstruct.class;
	    	case PRE_DESTROY:
	    		return PreDestroy.class;
	    	case PRE_PASSIVATE:
	    		return PrePassivate.class;
	    	case POST_ACTIVATE:
	    		return PostActivate.class;
	    	case AROUND_INVOKE:
				return AroundInvoke.class;
	    	case AROUND_TIMEOUT:
	    		return AroundTimeout.class;    			
	    	default:
	    		throw new IllegalArgumentException( ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._2, new Object[]{interceptionType}));
	    	}
	  }
	  
		/**
		 * Searches declared methods only, not inherited ones, and throws IllegalStateException
		 * when none carries the annotation.
		 */
		private Method getInterceptorMethod(Class interceptorClass, Class annotation) {
			Method[] methods = interceptorClass.getDeclaredMethods();
			for (Method next : methods) {
				if (next.getAnnotation(annotation) != null)
					return next;
			}
			throw new IllegalStateException( ErrorMsgManager.getErrorStringMessage(JeusMessage_CDI_Exception._3, new Object[]{interceptorClass, annotation}));
		}
		
	  	private InterceptorInfo makeEjbInterceptor(Interceptor interceptor){
    		InterceptorInfo ejbInt = new InterceptorInfo(interceptor.getBeanClass());
    		ejbInt.setCDIInterceptor(true);
    		return ejbInt;
    	}

	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	@Override
	public void cleanup() {
		
	}
}
