/*
 * Runs a stateless session bean from a shared pool of SessionContextImpl objects:
 * getSessionContext fetches one per call, putSessionContext resets and returns it, and
 * BeanInstancePoolHandler creates and removes instances. Construction rejects beans implementing
 * SessionSynchronization and registers a public ejbCreate() as a post-construct callback.
 * initInterceptors builds the business-method chain and, when the bean has timers, a timeout chain
 * that shares the same security and transaction interceptors. Client interface objects come from
 * per-type pools, and removals only increment a counter because no bean instance is tied to a
 * client.
 */
package jeus.ejb.container3;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.Handle;
import javax.ejb.SessionSynchronization;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.transaction.Transaction;

import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBStatus;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.baseimpl.EJBObjectBase;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.baseimpl.EJBSessionIfObject;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.bean.objectbase.IIOPObject;
import jeus.ejb.container.ContainerException;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.Invocation;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.util.InstancePoolHandler;
import jeus.ejb.util.SimpleInstancePool;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.StatelessSessionBean;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.GTID;
import jeus.transaction.TMService;
import jeus.util.message.JeusMessageBundles;
import jeus.util.message.JeusMessage_EJB12;
import jeus.util.message.JeusMessage_EJB6;
import jeus.util.message.JeusMessage_EJB7;
import jeus.webservices.spi.EWSProvider;

public class StatelessSessionContainer extends SessionContainer {

	/** creates a stateless session container for the given bean. */
	public StatelessSessionContainer(SessionBeanInfo beanInfo,
			ArchiveClassLoader loader, String securityDomain)
			throws EJBDeploymentException, ContainerException {

		super(beanInfo, loader, securityDomain);
		
		// A stateless bean cannot take part in transaction callbacks, so deployment fails here.
		if (SessionSynchronization.class.isAssignableFrom(beanClass))
			throw new EJBDeploymentException(
					JeusMessageBundles.getMessage(JeusMessage_EJB7._4850),
					moduleId, beanName);

		try {
			// getMethod finds only public methods, inherited ones included; when none exists the
			// exception is ignored and no callback is added.
			Method ejbCreate = beanClass.getMethod("ejbCreate");
			beanInfo.getBeanClassInterceptorInfo().addCallbackMethod(CallbackType.POST_CONSTRUCT, ejbCreate);
		} catch(NoSuchMethodException e) {
		}
		
		// Runs after the ejbCreate callback is registered.
		preparePersistentTimers();
	}

	/** creates a model bean. */
	@Override
	public EJB createMBean(ObjectName parent, String applicationTime)
			throws InstanceAlreadyExistsException {
		EJB mo = (StatelessSessionBean)
		StatelessSessionBean.createMBean(beanName, applicationTime, parent,
				this);
		realMBean = mo;
		setBeanModel(mo);
		return mo;
	}

	@Override
	protected void startService() throws ContainerException {
		super.startService();
		
		// Initialize all meta data associated with a bean.
		try {
			// A ContainerException is rethrown as is; anything else is wrapped with message 4654.
			initializeMetaData(null, true, true);
		} catch (Throwable th) {
			if(th instanceof ContainerException)
				throw (ContainerException) th;
			else
				throw new ContainerException(th, JeusMessage_EJB7._4654, new String[] { moduleId, beanName });
		}

		if(logger.isLoggable(JeusMessage_EJB12._9405_LEVEL))
		  logger.log(JeusMessage_EJB12._9405_LEVEL, JeusMessage_EJB12._9405, beanInfo.getModuleId(), beanInfo.getBeanName());
	}

	public boolean isWebserviceProvider() {
		for(Annotation anno :  beanInfo.getBeanClass().getAnnotations()) {
			// Matches by the annotation's string form, so any annotation whose text starts with
			// this prefix counts; otherwise a declared service endpoint class decides.
			if( anno.toString().startsWith("@javax.jws.WebService") ) return true;
		}
		
		return beanInfo.getServiceEndpointClassName() != null;
	}
	
	/**
	 * initialize various object pools
	 * 
	 * @exception ContainerException
	 */
	@Override
	protected void initializePool() throws ContainerException {
		super.initializePool();

		try {
			// Each pool is built only when its interface class or business view exists; otherwise
			// the field keeps whatever the superclass left.
			if (ejbObjectImplClass != null)
				ejbSessionObjectPool = new SessionIfObjectPool<>(this, 
						false, ejbObjectImplClass);
			
			if(ejbLocalObjectImplClass != null) 
				ejbLocalSessionObjectPool = new SessionIfObjectPool<>(this,
						false, ejbLocalObjectImplClass);
			
			if (beanInfo.hasBusinessView()) 
				bizObjectPool = new SessionIfObjectPool<>(this,
						false, BusinessObjectHandler.class);
			
			if( ejbObjectClass != null || ejbLocalObjectClass != null ) 
				ejbObjectHandlerPool = new SessionIfObjectPool<>(this,
						false, EJBObjectHandler.class);

			// Registration sits inside the try, so a provider failure also becomes
			// ContainerException 4667.
			EWSProvider provider = EWSProvider.getProvider();
			if (provider != null) {
				provider.registerEJBEndpoint(this);
			}
			
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB7._4667,
					(new String[] { moduleId, beanName }));

		}
	}

	@Override
	protected void initializeContextPool() throws ContainerException {
		// create a bean context pool
		beanContextPool = new SimpleInstancePool<SessionContextImpl>();

		// The initial size doubles as the spare size.
		int initSize = beanInfo.getEJBBeanPoolSize();
		int spareSize = initSize;

		int maxSpare = beanInfo.getEJBBeanPoolMax();
		// Example: pool max 10 gives maxSpare 10 and maxSize Integer.MAX_VALUE; pool max 0 gives
		// maxSize 0.
		int maxSize = maxSpare > 0 ? Integer.MAX_VALUE : 0;
		long period = beanInfo.getEJBBeanResizingPeriod();

		beanContextPool.initialize(SessionContextImpl.class, initSize, spareSize,
				maxSpare, maxSize, period, new BeanInstancePoolHandler());

	}

	/**
	 * specializes business method's interceptors
	 * 
	 */
	@Override
	protected void initInterceptors() throws ContainerException {
		// Order is the chain order: session, security and transaction first, then any provider
		// additions, then user interceptors last.
		List<Interceptor> itxList = new ArrayList<Interceptor>();

		// create interceptors for business method invocation
		Interceptor sessionItx = new SessionInterceptor(this);
		itxList.add(sessionItx);
		SecurityInterceptor securityItx = new SecurityInterceptor(this);
		itxList.add(securityItx);
		SessionTxInterceptor txItx = new StatelessTxInterceptor(this);
		itxList.add(txItx);
		
		EWSProvider _modelImplementor = EWSProvider.getProvider();
		if (_modelImplementor != null) {
			_modelImplementor.addInterceptor(this, itxList);
		}

		if (userInterceptorManager != null)
			itxList.add(userInterceptorManager);

		interceptorTable.put(InvocationType.BUSINESS_METHOD, itxList.toArray(new Interceptor[itxList.size()]));

		// Built only for timed objects or beans with scheduled methods.
		if (isTimedObject() || hasScheduledMethods()) {
			// create interceptors for ejbTimeout method inovation
			List<Interceptor> timeoutInterceptors = new ArrayList<Interceptor>();
			
			Interceptor timerItx = new SessionTimerInterceptor(this);
			timeoutInterceptors.add(timerItx);
			
			// security interceptor already has runAs
			timeoutInterceptors.add(securityItx);

			timeoutInterceptors.add(txItx);
			
			// add TxHandler interceptor
			timeoutInterceptors.add(new TimerTxHandlerInterceptor(this));
			
			// add user interceptors.
			if (userInterceptorManager != null)
				timeoutInterceptors.add(userInterceptorManager);
			
			interceptorTable.put(InvocationType.TIMEOUT_METHOD,
					timeoutInterceptors.toArray(new Interceptor[timeoutInterceptors.size()]));
		}
		
		// The superclass setup runs only for beans that declare an EJB home.
		if (beanInfo.hasEjbHome())
			super.initInterceptors();
	}

	/** creates a EJBObject instance. */
	public EJBIfObject createObject(EJBIfObjectType type, Method method,
			Object[] args) throws Exception {
		// endAccess() is in finally, so it pairs with this call even when pool creation or IIOP
		// setup throws.
		startAccess();
		try {
			EJBIfObject retval = null;

			switch (type) {
			case EJBOBJECT:
				retval = (EJBIfObject) ejbSessionObjectPool.create("");
				EJBObjectBase ejbObject = (EJBObjectBase) retval;
				// The IIOP wrapper is created only when the pooled object has none, so a reused
				// object keeps its earlier wrapper.
				if (exportIIOP) {
					if (ejbObject.getIIOPObjectImpl() == null) {
						Constructor constructor = ejbObjectImplIIOPClass
								.getConstructor(ejbObjectImplClass);
						IIOPObject ejbObjectImplIIOPImpl = (IIOPObject) constructor
								.newInstance(ejbObject);
						ejbObject.setIIOPObjectImpl(ejbObjectImplIIOPImpl);
					}
				}
				break;
			case EJBOBJECTHANDLER:
			case EJBLOCALOBJECTHANDLER:
				retval = ejbObjectHandlerPool.create("");
				((EJBObjectHandler) retval)._setIfObjectType(type);
				break;
			case EJBLOCALOBJECT:
				retval = (EJBIfObject) ejbLocalSessionObjectPool.create("");
				break;
			case BUSINESSOBJECT:
				retval = bizObjectPool.create("");
				break;
			default:
				throw new Exception("The EJB object has not been implemented."
						+ type.name());
			}
			return retval;
		} finally {
			endAccess();
		}
	}

	/** removes a EJBObject instance. */
	public void removeObject(EJBIfObject objectRef) throws Exception {
		// Nothing is removed; with no instance bound to a client, only the count changes.
		removeCount.increase();
	}

	/** removes a EJBObject instance with a handle. */
	public void removeObjectWithHandle(Handle handle) throws Exception {
		removeCount.increase();
	}

	/** creates a instance of the bean. */
	private SessionContextImpl createBean() throws Exception {
		SessionContextImpl context = null;
		try {
			context = newBeanContext();
			// Every pooled context gets the same session ID.
			context.setSessionID("");
			return context;
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB6._4241,
					(new String[] { moduleId, beanName }));
		}
	}

	/** searches an instance from the pool. */
	@Override
	protected SessionContextImpl getSessionContext(EJBSessionIfObject ifObject,
			Invocation invocation) {
		SessionContextImpl context = beanContextPool.fetch();
		// An empty pool result is reported to the caller as an EJBException.
		if (context == null) {
			// no instance available, throws an exception
			throw new EJBException(
					JeusMessageBundles.getMessage(JeusMessage_EJB7._4504, moduleId, beanName));
		}

		context.setStatus(BeanState.READY);
		context.setEJBSessionIfObject(ifObject);
		return context;
	}

	/** put an instance into the pool. */
	@Override
	protected void putSessionContext(SessionContextImpl context) {
		if (context != null) {
			try {
				if (beanContextPool != null) {
					// The flag is read before reset() and decides whether putback keeps or drops
					// the context.
					boolean isToBeRemoved = context.isToBeRemoved();
					context.reset();
					beanContextPool.putback(context, isToBeRemoved);
				}
				if (logger.isLoggable(JeusMessage_EJB7._4693_LEVEL))
					logger.logp(
							JeusMessage_EJB7._4693_LEVEL,
							"StatelessSessionContainer",
							"finishProcessingRequest",
							JeusMessage_EJB7._4693, new Object[] { moduleId, beanName });
			} catch (Throwable e) {
				throw e;
			}
		}
	}

	/** undeploys this container. */
	@Override
	protected void undeploy() {
		if (logger.isLoggable(JeusMessage_EJB7._4681_LEVEL))
			logger.logp(JeusMessage_EJB7._4681_LEVEL, "StatelessSessionContainer",
					"undeploy", JeusMessage_EJB7._4681, new Object[] { moduleId, beanName });

		try {
			// Failures while clearing are ignored so provider unregistration and superclass
			// undeploy still run.
			if (beanContextPool != null)
				beanContextPool.clear(false);
		} catch (Throwable ex) {
		}
		
		try {
			EWSProvider _provider = EWSProvider.getProvider();
			if (_provider != null) {
				_provider.unregisterEJBEndpoint(beanInfo);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		try {
			super.undeploy();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public boolean isStateful() {
		return false;
	}

	// Stateless session beans take no part in transaction completion.
	public void afterCompletion(EJBContextImpl context, Transaction tx, boolean committed) {
	}

	/*********************************
	 * inner classes
	 **********************************/

	/**
	 * Creates and removes session context instances for the bean context pool.
	 */
	private class BeanInstancePoolHandler implements
			InstancePoolHandler<SessionContextImpl> {

		/**
		 * creates and initializes a session context instance.
		 */
		public SessionContextImpl createInstance() throws Exception {
			return createBean();
		}

		public void afterCreateInstance(SessionContextImpl obj) throws Exception {
		}

		/**
		 * removes the bean instance, logging any EJBException it raises.
		 */
		public void beforeRemoveInstance(SessionContextImpl obj) {
			try {
				removeBean(obj);
			} catch(EJBException ex) {
				if (logger.isLoggable(JeusMessage_EJB12._9056_LEVEL))
					logger.log(JeusMessage_EJB12._9056_LEVEL, JeusMessage_EJB12._9056, ex, moduleId, beanName);
			}
		}

		/**
		 * Suspends the thread's transaction before a batch of removals; the returned GTID comes
		 * back as userData to afterRemoveInstances.
		 */
		public Object beforeRemoveInstances() {
			return TMService.suspendCurrentTransaction();
		}

		public void afterRemoveInstances(Object userData) {
			TMService.resumeCurrentTransaction((GTID) userData);
		}
	}

	/** sets model bean */
	@Override
	public void setBeanModel(EJB model) {
		super.setBeanModel(model);
		model.setStatistic(totalEJBBeanCount);
		model.setStatistic(activeEJBBeanCount);
		model.setStatistic(totalThreadCount);
		model.setStatistic(activeThreadCount);
	}

	/** gathers statistic datas */
	@Override
	public void beforeStatistic() {
		// Statistics are refreshed only while the container is running.
		if (getStatus() != EJBStatus.RUNNING) {
			return;
		}

		totalEJBBeanCount.set(beanContextPool.size());
		// Example: 8 contexts in the pool with 3 available gives 5 active.
		activeEJBBeanCount.set(beanContextPool.size() - beanContextPool.available());
		totalThreadCount.set(beanInfo.getThreadPoolMax());
		activeThreadCount.set(getActiveThreadNum());
	}

	public String toString() {
		return "StatelessSessionContainer:module=" + moduleId
				+ ",bean=" + beanName + ",index="
				+ getModuleDeployer().getApplicationIndex();
	}
}
