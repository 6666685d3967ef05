/*
 * Abstract base container for entity beans: it hands out EJB object references, binds pooled bean
 * instances to them, and wraps every business or home call in container-managed transaction
 * handling. A call enters through preInvoke or preInvokeHome. preTxFilter chooses or starts the
 * transaction, the object is locked or given a per-transaction context, and preInvokeTx registers
 * a synchronization and reloads state. On the way out, postInvoke or postInvokeHome runs
 * postInvokeTx for exceptions and postTxFilter to commit, roll back or reassociate the caller's
 * transaction. beforeCompletion stores bean state and afterCompletion releases locks or undoes
 * creates and removes, while a periodic passivate run passivates or disconnects idle objects.
 * Subclasses supply persistence through the cm* hooks and policy through the other abstract
 * methods.
 */
package jeus.ejb.container;

import static jeus.util.message.JeusMessage_EJB12.*;
import static jeus.util.message.JeusMessage_EJB4.*;
import static jeus.util.message.JeusMessage_EJB5.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.AccessException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.EnterpriseBean;
import javax.ejb.EntityContext;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.security.jacc.EJBMethodPermission;
import javax.transaction.InvalidTransactionException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import jeus.descriptor.ejb.TransactionInfo;
import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.EJBServerUtils;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityMObjectImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.IIOPObject;
import jeus.ejb.container3.TimerTxHandlerInterceptor;
import jeus.ejb.ejbserver.containerinfo.EntityContainerInfo;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.timer.TimerImpl;
import jeus.ejb.timer.persistent.TimerHandleImpl;
import jeus.management.j2ee.EJB;
import jeus.management.j2ee.EntityBean;
import jeus.management.j2ee.statistics.RangeStatisticHolder;
import jeus.security.container.ejb.EJBSecurity;
import jeus.server.ResourceLeakManager;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.GTID;
import jeus.transaction.TMCommonService;
import jeus.transaction.TMService;
import jeus.transaction.TransactionImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.ExecutionContextStack;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.UserLogger;
import jeus.util.message.JeusMessageBundles;
import jeus.util.properties.JeusEJBProperties;
import jeus.util.properties.JeusServerProperties;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.EntityBeanPair;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;

/**
 * Lifecycle order: the constructor sets up statistics and timers, preStartService reads deployment
 * settings and builds the persistent layer, and startService then builds the pools and registers
 * the home. The engine type decides how contexts are held. EXCLUSIVE_ACCESS and SINGLE_OBJECT keep
 * one context per object, guarded by a lock. MULTIPLE_OBJECT keeps one context per transaction
 * inside EJBEntityMObjectImpl.
 */
public abstract class EntityContainer extends InterfaceContainer {

	

	
	/**
	 * Set by loadPkeyClass through the archive class loader and later handed to initializeMetaData
	 * in preStartService.
	 */
	protected Class pkeyClass;

	/**
	 * One of EXCLUSIVE_ACCESS, SINGLE_OBJECT or MULTIPLE_OBJECT, read in preStartService. It must
	 * be set before initializePool, because the cache decision there depends on it.
	 */
	protected int engineType;

	
	/**
	 * Holds EntityContextImpl instances whose beans already received setEntityContext (see
	 * BeanPoolController). Contexts are taken out to bind to objects and are put back after
	 * passivation, removal or completion.
	 */
	protected InstantRecycler ejbBeanPool;

	/**
	 * Live EJB objects keyed by primary key plus EJBEntityObjectImpl.getHashCode of that key. The
	 * passivator walks it, and its size feeds the pooled and active counts in the statistics.
	 */
	protected EntitySessionManager ejbObjects;

	/**
	 * Recycles EJBEntityObjectImpl shells created by ObjectPoolController. It is built with zero
	 * for its first two size arguments, and restoreResources returns shells here only when called
	 * with hasID false.
	 */
	protected InstantRecycler connectPool;

	/**
	 * Stays null unless the engine is EXCLUSIVE_ACCESS with a non-zero cache size. When present,
	 * passivateEJB parks contexts here by primary key instead of calling ejbPassivate, and
	 * connectContext takes them back out.
	 */
	protected EntityCache cache;

	
	
	/**
	 * Idle time in milliseconds after which an object's bean is passivated; -1 disables
	 * passivation. It is compared against current time minus last access time.
	 */
	protected long passivationTimeout;

	
	/**
	 * Idle time in milliseconds after which passivate removes an object from ejbObjects and
	 * unexports it; -1 disables this. It is checked before passivationTimeout on each object.
	 */
	protected long disconnectTimeout;

	
	protected boolean isReentrant;

	
	/**
	 * Snapshot published at the end of each passivate run. For single-context engines it is the
	 * number of objects passivated in that run; for MULTIPLE_OBJECT it is the number of
	 * per-transaction slots found in the passivated state.
	 */
	protected int passivatedBeans;

	
	/**
	 * Running total of successful passivateEJB calls, updated and read only under npSync.
	 */
	protected long numPassivation;

	
	/**
	 * Running total of objects removed by the disconnect timeout, updated and read only under
	 * arSync.
	 */
	protected long autoRemoved;

	
	
	/**
	 * Accumulator that passivate resets to zero for MULTIPLE_OBJECT and that passivateEJBs
	 * increments once per context slot holding the passivated marker.
	 */
	protected int tmpPassivated;

	
	
	/**
	 * Accumulator counting every non-marker context slot seen by passivateEJBs in one run,
	 * including slots that the same run then passivates.
	 */
	protected int tmpActiveBean;

	
	/**
	 * Published from tmpActiveBean at the end of a MULTIPLE_OBJECT passivate run and used only for
	 * that engine's statistics.
	 */
	protected int numActiveBean;

	
	/**
	 * When false, postInvoke calls flush after every business call instead of leaving updates to
	 * transaction completion. The initializer value is replaced from the descriptor in
	 * preStartService.
	 */
	private boolean delayUpdateUntilTx = true;

	
	/**
	 * Lock object for numPassivation, shared by passivateEJB and getContainerInfo.
	 */
	protected final Object npSync = new Object();

	
	/**
	 * Lock object for autoRemoved, shared by passivate and getContainerInfo.
	 */
	protected final Object arSync = new Object();




	

	
	/**
	 * Only with this engine type is the entity cache built, and only here does a rollback mark the
	 * context syncRequired so the next call reloads it.
	 */
	public final static int EXCLUSIVE_ACCESS = 1;

	
	/**
	 * With this engine type, preInvokeTx reloads state whenever loadRequired is set, that is, on
	 * every call that attaches a new transaction to the object.
	 */
	public final static int SINGLE_OBJECT = 2;

	
	/**
	 * With this engine type, each transaction gets its own context from the bean pool, and
	 * passivation works on individual transaction slots rather than on whole objects.
	 */
	public final static int MULTIPLE_OBJECT = 3;

	
	/**
	 * Reflective handles for the entity callbacks, looked up in preStartService only when access
	 * control is on. They are then invoked through EJBSecurity.runEJBBusinessCode instead of
	 * direct calls.
	 */
	private Method methodSetEntityContextObj, methodUnsetEntityContextObj;
	private Method methodEjbLoadObj, methodEjbStoreObj;

	
	/**
	 * Minor code given to every CORBA system exception raised by throwMappedException.
	 */
	private static final int ERR_CORBA = 9998;

	/**
	 * Range statistics moved together on every transition: activation moves a bean from pooled to
	 * ready, passivation and removal move it back, and setEntityContext or unsetEntityContext adds
	 * or drops a pooled bean.
	 */
	RangeStatisticHolder readyCountStat;
	RangeStatisticHolder pooledCountStat;

	
	/**
	 * Only statistics and persistent timers are prepared here. Pools, cache and the EJB home are
	 * built later in startService, after preStartService has read the engine type and timeouts.
	 */
	public EntityContainer(EntityBeanInfo beanInfo, Map transactionInfo, ArchiveClassLoader loader,
		String securityDomain) throws ContainerException, EJBDeploymentException {
		super(beanInfo, transactionInfo, loader, securityDomain);
		readyCountStat = new RangeStatisticHolder("ReadyCount", "bean", "the number of bean instances in the ready state");
		pooledCountStat = new RangeStatisticHolder("PooledCount", "bean", "the number of bean instances in the pooled state");
		preparePersistentTimers();
	}

	@Override
	public EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException {
		// Keeps the created bean as realMBean and attaches the statistics to it through
		// setBeanModel.
		EJB mo = (EJB) EntityBean.createMBean(beanName, parent, this);
		realMBean = mo;
		setBeanModel(mo);
		return mo;
	}

	/**
	 * Build order matters here. The session manager and bean pool must exist before the cache,
	 * because the cache constructor is given a fresh EJB object and ejbBeanPool. beforeExportHome
	 * runs last, once every pool is ready.
	 */
	protected void initializePool(BeanPair deployD) throws ContainerException {
		ejbObjects = new EntitySessionManager(deployD.getCapacity());
		ejbBeanPool = new InstantRecycler(deployD.getEJBBeanPoolSize(), deployD.getEJBBeanPoolMax(), deployD
			.getEJBBeanResizingPeriod(), new BeanPoolController());
		connectPool = new InstantRecycler(0, 0, deployD.getConnectPoolResizingPeriod(), new ObjectPoolController());
		int entityCacheSize = ((EntityBeanPair) deployD).getEntityCacheSize();

		// The cache is built only for EXCLUSIVE_ACCESS with a non-zero size; any other combination
		// leaves cache null, and passivation then calls ejbPassivate directly.
		if (engineType == EXCLUSIVE_ACCESS && entityCacheSize != 0) {
			if (logger.isLoggable(_3203_LEVEL)) {
				logger.logp(_3203_LEVEL, "EntityContainer", "<init>", _3203);
			}
			cache = new EntityCache(entityCacheSize, internalCreateEJBObject(), ejbBeanPool, this);
		}
		beforeExportHome();
	}

	
	abstract protected void makePersistentLayer() throws ContainerException;

	
	abstract protected void initializeDBInformation() throws ContainerException;

	
	/**
	 * Fails with ContainerException carrying the class name when the archive class loader cannot
	 * find the primary key class.
	 */
	final protected void loadPkeyClass() throws ContainerException {
		String pkClassName = ((EntityBeanPair) deployD).getPkeyClassName();
		try {
			pkeyClass = loader.loadClass(pkClassName);
		} catch (ClassNotFoundException ex) {
			throw new ContainerException(_3208, pkClassName, ex);
		}
	}

	
	/**
	 * Reads callback method handles, timeouts and entity options from the descriptor, then builds
	 * the database information, metadata, environment entries and persistent layer in that order.
	 * Every non-ContainerException failure is wrapped with the module and bean names.
	 */
	protected void preStartService() throws ContainerException {
		super.preStartService();

		try {
			// Lookups use the public, no-argument or EntityContext signatures. A missing method
			// surfaces as NoSuchMethodException and is wrapped below.
			if (isUseAccessControl) {
				methodSetEntityContextObj = beanClass.getMethod("setEntityContext", new Class[] { EntityContext.class });
				methodUnsetEntityContextObj = beanClass.getMethod("unsetEntityContext", EJBServerUtils.null_classes);

				methodEjbLoadObj = beanClass.getMethod("ejbLoad", EJBServerUtils.null_classes);
				methodEjbStoreObj = beanClass.getMethod("ejbStore", EJBServerUtils.null_classes);

			}

			// Precedence is the descriptor value, then the entity-specific property, then the
			// general property, then 300000 ms. Any value of zero or less becomes -1, so a
			// descriptor value of 0 disables passivation rather than passivating at once.
			if (deployD.getPassivationTimeout() != null) {
				if (deployD.getPassivationTimeout() > 0) {
					passivationTimeout = deployD.getPassivationTimeout();
				} else {
					passivationTimeout = -1;
				}
				if (logger.isLoggable(_9016_LEVEL)) {
					logger.log(_9016_LEVEL, _9016, passivationTimeout);
				}
			} else if (JeusEJBProperties.EJB_ENTITY_PASSIVATE_TIMEOUT != null) {
				passivationTimeout = JeusEJBProperties.EJB_ENTITY_PASSIVATE_TIMEOUT;
				if (passivationTimeout <= 0) {
					passivationTimeout = -1;
				}
				if (logger.isLoggable(_9017_LEVEL)) {
					logger.log(_9017_LEVEL, _9017, passivationTimeout);
				}
			} else if (JeusEJBProperties.EJB_PASSIVATE_TIMEOUT != null) {
				passivationTimeout = JeusEJBProperties.EJB_PASSIVATE_TIMEOUT;
				if (passivationTimeout <= 0) {
					passivationTimeout = -1;
				}
				if (logger.isLoggable(_9018_LEVEL)) {
					logger.log(_9018_LEVEL, _9018, passivationTimeout);
				}
			} else {
				passivationTimeout = 300000L;
				if (logger.isLoggable(_9019_LEVEL)) {
					logger.log(_9019_LEVEL, _9019, passivationTimeout);
				}
			}

			// Same precedence and non-positive-to-minus-one rule as the passivation timeout, but
			// with no built-in default; when no source is set the field keeps its current value.
			if (deployD.getDisconnectTimeout() != null) {
				if (deployD.getDisconnectTimeout() > 0) {
					disconnectTimeout = deployD.getDisconnectTimeout();
				} else {
					disconnectTimeout = -1;
				}
				if (logger.isLoggable(_9020_LEVEL)) {
					logger.log(_9020_LEVEL, _9020, disconnectTimeout);
				}
			} else if (JeusEJBProperties.EJB_ENTITY_DISCONNECT_TIMEOUT != null) {
				disconnectTimeout = JeusEJBProperties.EJB_ENTITY_DISCONNECT_TIMEOUT;
				if (disconnectTimeout <= 0) {
					disconnectTimeout = -1;
				}
			} else if (JeusEJBProperties.EJB_DISCONNECT_TIMEOUT != null) {
				disconnectTimeout = JeusEJBProperties.EJB_DISCONNECT_TIMEOUT;
				if (disconnectTimeout <= 0) {
					disconnectTimeout = -1;
				}
				if (logger.isLoggable(_9021_LEVEL)) {
					logger.log(_9021_LEVEL, _9021, disconnectTimeout);
				}
			}

			// The engine type and delay setting are read here so that initializePool in
			// startService, and every later call, sees them.
			isReentrant = ((EntityBeanPair) deployD).isReentrant();
			engineType = ((EntityBeanPair) deployD).getEngineType();
			delayUpdateUntilTx = ((EntityBeanPair) deployD).getDelayUpdateUntilTx();

			// The database information is prepared before the metadata, which is given pkeyClass,
			// and the persistent layer is built only after the environment entries are registered.
			initializeDBInformation();

			initializeMetaData(pkeyClass, false, false);


			registerEnviroments();
			makePersistentLayer();
		} catch (Throwable ex) {
			// A ContainerException from any step is rethrown unchanged so its own message is kept;
			// anything else is wrapped.
			if (ex instanceof ContainerException) {
				throw ((ContainerException)ex);
			} else {
				throw new ContainerException(ex, _3204, new String[] { moduleId, beanName });
			}
		}
	}

	
	/**
	 * Pools are created only after the superclass start, and persistent timers are started last,
	 * once the home is registered and calls can be served.
	 */
	protected void startService() throws ContainerException {
		super.startService();
		initializePool(deployD);
		registerEJBHome();

		startPersistentTimers();
	}

	
	/**
	 * Called at the end of initializePool, after all pools and the cache exist.
	 */
	protected abstract void beforeExportHome() throws ContainerException;

	
	/**
	 * Creates a new object shell by reflection and links it to this container. When IIOP export is
	 * on, the shell also gets an IIOP wrapper built through a constructor that takes the object
	 * implementation class. Any failure becomes ContainerException.
	 */
	protected synchronized EJBEntityObjectImpl internalCreateEJBObject() throws ContainerException {
		try {
			EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjectImplClass.newInstance();
			
			
			ejbObj.setContainer(this);
			if (exportIIOP) {
				Constructor constructor = ejbObjectImplIIOPClass.getConstructor(new Class[] { ejbObjectImplClass });
				IIOPObject ejbObjectImplIIOPImpl = (IIOPObject) constructor.newInstance(new Object[] { ejbObj });
				ejbObj.setIIOPObjectImpl(ejbObjectImplIIOPImpl);
			}
			return ejbObj;
		} catch (Throwable ex) {
			if (ex instanceof ContainerException) {
				throw ((ContainerException)ex);
			} else {
				throw new ContainerException(ex, _3212, new String[] { moduleId, beanName });
			}
		}
	}

	
	/**
	 * Builds a pooled bean context: it instantiates the bean class when none is given, then runs
	 * setEntityContext with no transaction. The context is in DEP_INJECTION status during the call
	 * and READY after it, and the pooled count rises only when the callback succeeds.
	 */
	protected synchronized EntityContextImpl internalCreateEJBBean(javax.ejb.EntityBean ejbBean)
		throws ContainerException {
		try {
			if (ejbBean == null) {
				ejbBean = (javax.ejb.EntityBean) beanClass.newInstance();
			}

			EntityContextImpl ejbCon = new EntityContextImpl(this, ejbBean);
			ejbCon.setStatus(BeanState.DEP_INJECTION);

			// The caller's transaction is suspended so setEntityContext never runs inside it. The
			// finally block resumes it with the returned id and pops the execution context pushed
			// next.
			GTID id = TMService.suspendCurrentTransaction();
			ExecutionContext.push(getContextMap());

			Object[] args = new Object[] { ejbCon };
			EJBSecurity.setEJBSecurityContext(securityPolicyID, ejbBean, args, null);
			try {
				if (isUseAccessControl) {
					EJBSecurity.runEJBBusinessCode(ejbBean, methodSetEntityContextObj, args);
				} else {
					ejbBean.setEntityContext(ejbCon);
				}
				ejbCon.setStatus(BeanState.READY);
				pooledCountStat.increase();
			} finally {
				EJBSecurity.clearEJBSecurityContext();
				TMService.resumeCurrentTransaction(id);
				ExecutionContext.pop();
			}
			return ejbCon;
		} catch (Throwable ex) {
			if (ex instanceof ContainerException) {
				throw ((ContainerException)ex);
			} else {
				throw new ContainerException(ex, _3223, new String[] { moduleId, beanName });
			}
		}
	}

	
	/**
	 * Takes a shell from the connect pool, binds a fresh pooled context to it, and lets the
	 * subclass finish the pairing.
	 */
	public EJBObjectImpl getEJBObjectInstance() throws RemoteException {
		EJBEntityObjectImpl ejbObj = getInitializedObject();
		EntityContextImpl ejbCon = connectObjectWithNewContext(ejbObj);
		afterGetEJBObjectImpl(ejbCon, ejbObj);
		return ejbObj;
	}

	/**
	 * The connect pool may return a shell used before, so initialize is called to reset it before
	 * reuse.
	 */
	private EJBEntityObjectImpl getInitializedObject() throws ContainerException{
		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) connectPool.getObject();
		ejbObj.initialize();
		return ejbObj;
	}

	/**
	 * A reused context may carry flags from its last object, so the modified, sync-required and
	 * invoking states are cleared before the context and object are linked in both directions.
	 */
	private EntityContextImpl connectObjectWithNewContext(EJBEntityObjectImpl ejbObj) throws ContainerException {
		EntityContextImpl ejbCon = (EntityContextImpl) ejbBeanPool.getObject();
		ejbCon.setIsModified(false);
		ejbCon.syncRequired = false;
		ejbCon.resetIsInvoking();
		ejbObj.setContext(ejbCon);
		ejbCon.setEJBObject(ejbObj);
		return ejbCon;
	}

	
	protected abstract void afterGetEJBObjectImpl(EntityContextImpl ejbCon, EJBEntityObjectImpl ejbObj);

	
	/**
	 * The returned shell has the key set but no bean context; a context is attached only when a
	 * call or activation needs one.
	 */
	protected EJBEntityObjectImpl getEJBObjectWithPkey(Object pKey) throws RemoteException {
		EJBEntityObjectImpl ejbObj = getInitializedObject();
		ejbObj.setPrimaryKey(pKey);
		return ejbObj;
	}

	
	/**
	 * Records the creating transaction on the object so that preInvoke can reject other
	 * transactions until commit. A real transaction also gets a synchronization for completion.
	 * The null transaction has none, and its completion is driven from postTxFilter instead.
	 */
	protected void internalRegisterEJBBean(RemoteRequest request, Object pKey) throws ContainerException {
		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;
		ejbObj.setPrimaryKey(pKey);
		ejbObj.setTransactionEjbCreated(request.tx);

		Transaction currentTx = request.tx;
		if (currentTx != TMService.nullTransaction) {
			try {
				Synchronization sync = new EJBSynchronizationImpl(this, request.ejbObject, currentTx);
				currentTx.registerSynchronization(sync);
			} catch (Throwable e) {
				throw new ContainerException(e, _3232, new String[] { moduleId, beanName });
			}
		}
		request.ejbContext.setStatus(BeanState.ENTITY_POST_CREATE);
	}

	
	/**
	 * Each teardown step sits in its own try block so a failure in one still lets the rest run.
	 * The steps are the superclass, the bean pool, unexporting every live object, the connect
	 * pool, the cache, and finally the subclass hook.
	 */
	protected void undeploy() {
		if (logger.isLoggable(_3235_LEVEL)) {
			logger.logp(_3235_LEVEL, "EntityContainer", "undeploy", _3235);
		}

		try {
			super.undeploy();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		if (logger.isLoggable(_3236_LEVEL)) {
			logger.logp(_3236_LEVEL, "EntityContainer", "undeploy", _3236);
		}

		try {
			// The bean pool is cleared only if the bean class was loaded and the pool was built;
			// an undeploy after a failed start can reach here with either missing.
			if(beanClass != null && ejbBeanPool != null) {
				ejbBeanPool.clear();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		if (logger.isLoggable(_3237_LEVEL)) {
			logger.logp(_3237_LEVEL, "EntityContainer", "undeploy", _3237);
		}

		try {
			if (ejbObjects != null) {
				ArrayList list = ejbObjects.removeAll();
				for (int i = 0; i < list.size(); i++) {
					EJBObjectImpl ejbObject = (EJBObjectImpl) list.get(i);
					ejbObject.unexport();
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		if (logger.isLoggable(_3238_LEVEL)) {
			logger.logp(_3238_LEVEL, "EntityContainer", "undeploy", _3238);
		}

		try {
			if (connectPool != null) {
				connectPool.clear();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		try {
			if (cache != null) {
				if (logger.isLoggable(_3239_LEVEL)) {
					logger.logp(_3239_LEVEL, "EntityContainer", "undeploy", _3239);
				}
				cache.removeAll();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		try {
			undeployPerContainer();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
       
		if (logger.isLoggable(_3240_LEVEL)) {
			logger.logp(_3240_LEVEL, "EntityContainer", "undeploy", _3240);
		}
	}

	
	abstract protected void undeployPerContainer();

	
	/**
	 * Decides request.tx from the transaction attribute and the caller's transaction, and records
	 * the caller's transaction in request.callerTx so postTxFilter can restore it.
	 * isIncludeUpdates is cleared whenever the container started the transaction or there is none.
	 * A RemoteException passes through unchanged, and any other failure is wrapped in
	 * ContainerException.
	 */
	protected void preTxFilter(RemoteRequest request) throws RemoteException {
		if (logger.isLoggable(_3241_LEVEL)) {
			logger.logp(_3241_LEVEL, "EntityContainer", "preTxFilter", _3241);
		}

		try {
			Transaction callerTx;

			try {
				callerTx = txManager.getTransaction();
			} catch (Throwable ex) {
				throw new ContainerException(ex, _3244, new String[] { moduleId, beanName });
			}

			// A caller transaction that already timed out is refused. The EJBException thrown here
			// is not a RemoteException, so the outer handler wraps it in ContainerException.
			if (TMCommonService.isTxTimeout(callerTx)) {
				throw new javax.ejb.EJBException(JeusMessageBundles.getMessage(_9104));
			}

			request.callerTx = callerTx;

			if (logger.isLoggable(_3245_LEVEL)) {
				logger.logp(_3245_LEVEL, "EntityContainer", "preTxFilter", _3245, TransactionInfo.state[request.txAttr]);
			}

			switch (request.txAttr) {
				case TransactionInfo.Required: {

					// With no caller transaction, a new one is begun and owned by the container,
					// and postTxFilter commits it because callerTx stays null.
					if (callerTx == null) {
						if (logger.isLoggable(_3248_LEVEL)) {
							logger.logp(_3248_LEVEL, "EntityContainer", "preTxFilter", _3248);
						}

						txManager.begin();
						request.tx = txManager.getTransaction();

						request.isIncludeUpdates = false;
					} else {
						if (logger.isLoggable(_3249_LEVEL)) {
							logger.logp(_3249_LEVEL, "EntityContainer", "preTxFilter", _3249);
						}
						request.tx = callerTx;
					}

					break;
				}

				// The suspended caller transaction is stored back into callerTx, so postTxFilter
				// can reassociate it after the new transaction ends.
				case TransactionInfo.RequiresNew: {
					if (callerTx != null) {
						if (logger.isLoggable(_3252_LEVEL)) {
							logger.logp(_3252_LEVEL, "EntityContainer", "preTxFilter", _3252);
						}

						request.callerTx = txManager.suspend();
					}

					if (logger.isLoggable(_3253_LEVEL)) {
						logger.logp(_3253_LEVEL, "EntityContainer", "preTxFilter", _3253);
					}

					txManager.begin();
					request.tx = txManager.getTransaction();
					request.isIncludeUpdates = false;

					break;
				}

				// The caller's transaction is joined when there is one; otherwise tx stays null
				// and is replaced by the null transaction below.
				case TransactionInfo.Supports: {
					if (callerTx != null) {
						if (logger.isLoggable(_3250_LEVEL)) {
							logger.logp(_3250_LEVEL, "EntityContainer", "preTxFilter", _3250);
						}
						request.tx = callerTx;
					} else {
						if (logger.isLoggable(_3251_LEVEL)) {
							logger.logp(_3251_LEVEL, "EntityContainer", "preTxFilter", _3251);
						}
						request.isIncludeUpdates = false;
					}

					break;
				}

				// TransactionRequiredException is a RemoteException, so it reaches the client
				// unwrapped through the first catch block.
				case TransactionInfo.Mandatory: {
					if (callerTx == null) {
						if (logger.isLoggable(_3254_LEVEL)) {
							logger.logp(_3254_LEVEL, "EntityContainer", "preTxFilter", _3254);
						}
						throw new TransactionRequiredException(ErrorMsgManager.getLocalizedString(_3254));
					} else {
						if (logger.isLoggable(_3255_LEVEL)) {
							logger.logp(_3255_LEVEL, "EntityContainer", "preTxFilter", _3255);
						}
						request.tx = callerTx;
					}

					break;
				}

				// A caller transaction is rejected outright; with none, the call runs under the
				// null transaction.
				case TransactionInfo.Never: {
					if (callerTx != null) {
						if (logger.isLoggable(_3256_LEVEL)) {
							logger.logp(_3256_LEVEL, "EntityContainer", "preTxFilter", _3256);
						}

						throw new ContainerException(_3256, new String[] {});
					}
					request.isIncludeUpdates = false;

					break;
				}

				// The caller's transaction is suspended but its reference stays in callerTx, which
				// postTxFilter uses to reassociate it.
				case TransactionInfo.NotSupported: {
					if (callerTx != null) {
						if (logger.isLoggable(_3246_LEVEL)) {
							logger.logp(_3246_LEVEL, "EntityContainer", "preTxFilter", _3246);
						}

						txManager.suspend();
					} else {
						if (logger.isLoggable(_3247_LEVEL)) {
							logger.logp(_3247_LEVEL, "EntityContainer", "preTxFilter", _3247);
						}
					}

					request.isIncludeUpdates = false;

					break;
				}

				// An attribute value outside the six handled cases is reported with its state
				// name.
				default:
					throw new ContainerException(_3257, new String[] { TransactionInfo.state[request.txAttr] });
			}

			// Supports without a caller, Never and NotSupported leave tx null. Replacing it with
			// the shared null transaction lets later code compare by reference instead of checking
			// for null.
			if (request.tx == null) {
				request.tx = TMService.nullTransaction;
			}
		} catch (RemoteException ex) {
			if (logger.isLoggable(_3258_LEVEL)) {
				logger.logp(_3258_LEVEL, "EntityContainer", "preTxFilter", _3258, ex);
			}

			throw ex;
		} catch (Throwable ex) {
			if (logger.isLoggable(_3258_LEVEL)) {
				logger.logp(_3258_LEVEL, "EntityContainer", "preTxFilter", _3258, ex);
			}

			throw new ContainerException(ex, _3259, new String[] { moduleId, beanName });
		}

		if (logger.isLoggable(_3260_LEVEL)) {
			logger.logp(_3260_LEVEL, "EntityContainer", "preTxFilter", _3260);
		}
	}

	
	abstract protected Object cmEJBCreate(javax.ejb.EntityBean ejbBean, Transaction tx, Object ejbCon)
		throws ContainerException, CreateException;

	
	abstract protected void cmEJBRemove(javax.ejb.EntityBean ejbBean, Transaction tx) throws ContainerException;

	
	abstract protected void cmEJBLoad(javax.ejb.EntityBean ejbBean, Transaction tx) throws ContainerException;

	
	abstract public void cmEJBPostLoad(javax.ejb.EntityBean ejbBean, int invokeMode);

	
	abstract protected void cmEJBStore(javax.ejb.EntityBean ejbBean, Transaction tx) throws ContainerException;

	
	abstract protected void cmEJBActivate(javax.ejb.EntityBean ejbBean, Object pKey) throws ContainerException;

	

	
	/**
	 * Prepares the bean state for a business call. For a new real transaction it registers a
	 * synchronization. Single-context engines reload through cmEJBLoad and ejbLoad when needed;
	 * MULTIPLE_OBJECT activates and loads a reloaded slot. It then marks the context modified for
	 * updating calls. The finally block pushes the context if no branch pushed it, so postInvoke's
	 * pop is always matched.
	 */
	protected void preInvokeTx(RemoteRequest request, boolean newTxToBean, boolean loadRequired)
			throws RemoteException {
		boolean isContextPushed = false;
		EntityContextImpl ejbCon = null;

		try {
			Transaction currentTx = request.tx;

			// Only newly attached transactions register here; a re-entrant call in the same
			// transaction already has one, and the null transaction has no completion to hook.
			if (newTxToBean && currentTx != TMService.nullTransaction) {
				try {
					Synchronization sync = new EJBSynchronizationImpl(this, request.ejbObject, currentTx);
					currentTx.registerSynchronization(sync);

					if (logger.isLoggable(_3267_LEVEL)) {
						logger.logp(_3267_LEVEL, "EntityContainer", "preInvokeTx", _3267);
					}
				} catch (Throwable e) {
					throw new ContainerException(_3268, new String[] {});
				}
			}

			EJBObjectImpl ejbObj = request.ejbObject;

			if (engineType != MULTIPLE_OBJECT) {
				// checkContext returns the bound context or null; null means no context is
				// attached, so the branch further down obtains one through getContext.
				ejbCon = (EntityContextImpl) ejbObj.checkContext();

				if (ejbCon != null) {
					// A reload happens for SINGLE_OBJECT whenever loadRequired is set, or for any
					// single-context engine after a rollback has set syncRequired. For example,
					// EXCLUSIVE_ACCESS with loadRequired true but syncRequired false keeps its
					// in-memory state.
					if ((engineType == SINGLE_OBJECT && loadRequired) || ejbCon.syncRequired) {
						if (logger.isLoggable(_3269_LEVEL)) {
							logger.logp(_3269_LEVEL, "EntityContainer", "ejbLoad", _3269);
						}

						// Container-managed load runs before the bean's own ejbLoad callback, so
						// the callback sees freshly loaded fields.
						cmEJBLoad((javax.ejb.EntityBean) ejbCon.ejbBean, request.tx);

						isContextPushed = true;
						pushEJBContext(ejbCon);

						EnterpriseBean bean = ejbCon.ejbBean;
						Object[] args = EJBServerUtils.null_objects;
						EJBSecurity.setEJBSecurityContext(securityPolicyID, bean, args, null);
						try {
							if (isUseAccessControl) {
								EJBSecurity.runEJBBusinessCode(bean, methodEjbLoadObj, args);
							} else {
								((javax.ejb.EntityBean) bean).ejbLoad();
							}
							if (logger.isLoggable(_3271_LEVEL)) {
								logger.logp(_3271_LEVEL, "EntityContainer", "ejbLoad", _3271);
							}
						} finally {
							EJBSecurity.clearEJBSecurityContext();
						}

						// Cleared only after both loads succeed; if either throws, the next call
						// tries the reload again.
						ejbCon.syncRequired = false;
					}
				} else {
					ejbCon = (EntityContextImpl) ejbObj.getContext();
				}
			} else {
				// The per-transaction context was chosen in preInvoke and carried on the request.
				ejbCon = (EntityContextImpl) request.ejbContext;
				isContextPushed = true;
				pushEJBContext(request.ejbContext);
				if (loadRequired) {
					if (logger.isLoggable(_3272_LEVEL)) {
						logger.logp(_3272_LEVEL, "EntityContainer", "ejbLoad", _3272);
					}

					// A slot coming back from the passivated marker needs activation,
					// container-managed activation, load and ejbLoad in that order before the
					// business method runs.
					callEjbActivate(ejbCon);
					cmEJBActivate((javax.ejb.EntityBean) ejbCon.ejbBean, ejbObj.getPrimaryKey());
					cmEJBLoad((javax.ejb.EntityBean) ejbCon.ejbBean, request.tx);

					EnterpriseBean bean = ejbCon.ejbBean;
					Object[] args = EJBServerUtils.null_objects;
					EJBSecurity.setEJBSecurityContext(securityPolicyID, bean, args, null);
					try {
						if (isUseAccessControl) {
							EJBSecurity.runEJBBusinessCode(bean, methodEjbLoadObj, args);
						} else {
							((javax.ejb.EntityBean) bean).ejbLoad();
						}

						if (logger.isLoggable(_3274_LEVEL)) {
							logger.logp(_3274_LEVEL, "EntityContainer", "ejbLoad", _3274);
						}
					} finally {
						EJBSecurity.clearEJBSecurityContext();
					}
				}
			}

			// Marks the context dirty once for any updating call except remove, so that
			// needToStoreForBeforeCompletion can see it at commit.
			if (!ejbCon.isModified() && request.updating && request.methodType != RemoteRequest.REMOVE) {
				ejbCon.setIsModified(true);
			}
		} catch (RuntimeException ex) {
			if (logger.isLoggable(_3275_LEVEL)) {
				logger.logp(_3275_LEVEL, "EntityContainer", "ejbLoad", _3275, ex);
			}
			throw ex;
		} catch (RemoteException ex) {
			if (logger.isLoggable(_3276_LEVEL)) {
				logger.logp(_3276_LEVEL, "EntityContainer", "ejbLoad", _3276, ex);
			}

			throw ex;
		} catch (Throwable ex) {
			throw new ContainerException(ex, _3277, new String[] { moduleId, beanName });
		} finally {
			// If no branch above pushed the context, for example after a failure or when no reload
			// was needed, it is pushed here so the stack stays balanced.
			if (!isContextPushed) {
				pushEJBContext(ejbCon);
			}
		}
	}

	
	/**
	 * Entry for business calls on an object. It is paired with postInvoke, which ends the access
	 * started here and pops what the finally block pushes. The transaction is settled first; then,
	 * under the object's monitor, the object is checked, locked or given a per-transaction
	 * context. After the request counters, preInvokeTx loads state and the subclass completes the
	 * request.
	 */
	public void preInvoke(RemoteRequest request) throws RemoteException, ConcurrentAccessException {
		boolean newTxToBean = false;
		boolean loadRequired = false;
		boolean isContextPushed = false;

		startAccess();
		
		try {

			// Thread.interrupted also clears the flag, so an interrupted thread is refused once
			// and the flag is not seen again by later code.
			if(JeusServerProperties.CHECK_INTERRUPTED_STATUS ) {
				if( Thread.interrupted()) {
					throw new EJBException("the current thread is interrrupted");
				}
			}
			EJBObjectImpl.setInContainerMethod(this);

			
			EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;
			preTxFilter(request);
			// preTxFilter replaces a missing transaction with the null transaction, so tx is set
			// from here on.
			assert request.tx != null;


			// The state checks, locking and context assignment happen under the object's monitor,
			// which passivate, afterCompletion and checkValidObjectImpl also take.
			synchronized (ejbObj) {
				if (ejbObj.isRemoved() || ejbObj.isUnexported()) {
					if (logger.isLoggable(_3281_LEVEL)) {
						logger.logp(_3281_LEVEL, "EntityContainer", "preInvoke", _3281);
					}

					throw new NoSuchObjectException(ErrorMsgManager.getLocalizedString(_3281));
				}

				// An object created in an uncommitted transaction is visible only to that
				// transaction; afterCompletion clears the creating transaction on commit.
				if (ejbObj.isCreatedInTx()) {
					Transaction ejbCreated = ejbObj.getTransactionEjbCreated();

					if (!ejbCreated.equals(request.tx)) {
						if (logger.isLoggable(_3282_LEVEL)) {
							logger.logp(_3282_LEVEL, "EntityContainer", "preInvoke", _3282);
						}

						throw new NoSuchObjectException(ErrorMsgManager.getLocalizedString(_3282));
					}
				}

				if (engineType != MULTIPLE_OBJECT) {
					// A call with no transaction, or from a transaction not already inside this
					// object, must take the object lock. A call from the transaction already
					// holding it is re-entry and goes to the subclass check instead.
					if (request.tx.equals(TMService.nullTransaction) || !ejbObj.isDiamondCase(request.tx)) {
						ejbObj.acquireLock(request);

						// The previous lock holder may have removed the object while this thread
						// waited, so the lock is released again before failing.
						if (ejbObj.isRemoved()) {
							releaseSingleObject(ejbObj);
							throw new ContainerException(_3284, new String[] {});
						}

						ejbObj.setTransaction(request.tx);

						// The transaction is new to this object, which later forces a reload and a
						// synchronization in preInvokeTx.
						newTxToBean = true;
					} else {
						if (isReentrantNotAvailable(request, ejbObj)) {
							throw new ConcurrentAccessException(_3283);
						}
					}

					ejbObj.setIsInvoking(true);
				} else {
					// checkContext returns the slot for this transaction, which can be a live
					// context, the shared passivatedContext marker, or something else when the
					// slot is not live.
					EntityContextImpl ejbCon = ((EJBEntityMObjectImpl) ejbObj).checkContext(request.tx);

					if (ejbObj.isDiamondCase(request.tx)) {
						if (isReentrantNotAvailable(request, ejbCon)) {
							throw new ContainerException(_3286, new String[] {});
						}
					} else {
						// A transaction not already inside the object gets a fresh pooled context.
						// A marker slot only sets loadRequired, so preInvokeTx reactivates and
						// reloads it without registering another synchronization. Any other case
						// counts as a new transaction and registers one.
						EntityContextImpl newContext = connectObjectWithNewContext(ejbObj);
						((EJBEntityMObjectImpl) ejbObj).setContextWithTx(request.tx);

						if (ejbCon == EJBEntityMObjectImpl.passivatedContext) {
							if (logger.isLoggable(_3287_LEVEL)) {
								logger.logp(_3287_LEVEL, "EntityContainer", "preInvoke", _3287);
							}

							loadRequired = true;
						} else {
							if (logger.isLoggable(_3288_LEVEL)) {
								logger.logp(_3288_LEVEL, "EntityContainer", "preInvoke", _3288);
							}

							newTxToBean = true;
						}

						afterGetEJBObjectImpl(newContext, ejbObj);
						ejbCon = newContext;

					}

					request.ejbContext = ejbCon;
					ejbCon.setIsInvoking(true);
					ejbObj.setIsInvoking(true);
				}
			}

			// requestCount and numRequest are updated together under statSync so statistics
			// readers see matching values.
			synchronized (statSync) {
				requestCount.increase();
				numRequest++;
			}

			// Every newly attached transaction also needs a reload.
			if (newTxToBean)
				loadRequired = true;

			// Set before preInvokeTx because that method pushes the context in its own finally,
			// even when it throws; if a failure happens earlier, the finally block here pushes
			// request.ejbContext instead.
			isContextPushed = true;
			preInvokeTx(request, newTxToBean, loadRequired);

			setContextToRequest(request);
			setContextStatus(request);
		} finally {
			EJBObjectImpl.clearInContainerMethod();
			if (!isContextPushed)
				pushEJBContext(request.ejbContext);
			// These pushes happen even when preInvoke throws, matching the unconditional pops in
			// postInvoke.
			ExecutionContextStack.push(getContextMap());
			ResourceLeakManager.preInvoke(false);
		}
	}

	
	abstract protected void setContextStatus(RemoteRequest request);

	
	abstract protected boolean isReentrantNotAvailable(RemoteRequest request, EJBEntityObjectImpl ejbObj);

	
	abstract protected boolean isReentrantNotAvailable(RemoteRequest request, EntityContextImpl ejbCon);

	
	/**
	 * Maps the RMI and JTA exceptions that have CORBA counterparts to system exceptions with
	 * ERR_CORBA and COMPLETED_MAYBE. Any other throwable matches no branch, and the method returns
	 * without throwing.
	 */
	protected void throwMappedException(Throwable t) throws SystemException {
		if (t instanceof NoSuchObjectException) {
			throw new OBJECT_NOT_EXIST(ERR_CORBA, CompletionStatus.COMPLETED_MAYBE);
		} else if (t instanceof AccessException) {
			throw new NO_PERMISSION(ERR_CORBA, CompletionStatus.COMPLETED_MAYBE);
		} else if (t instanceof MarshalException) {
			throw new MARSHAL(ERR_CORBA, CompletionStatus.COMPLETED_MAYBE);
		} else if (t instanceof TransactionRolledbackException) {
			throw new TRANSACTION_ROLLEDBACK(ERR_CORBA, CompletionStatus.COMPLETED_MAYBE);
		} else if (t instanceof TransactionRequiredException) {
			throw new TRANSACTION_REQUIRED(ERR_CORBA, CompletionStatus.COMPLETED_MAYBE);
		} else if (t instanceof InvalidTransactionException) {
			throw new INVALID_TRANSACTION(ERR_CORBA, CompletionStatus.COMPLETED_MAYBE);
		}
	}

	
	/**
	 * Frees what a request held. With hasID true the object is marked removed and keeps its
	 * identity, and only its context goes back to the bean pool. With hasID false the object is
	 * also unexported and its shell returned to the connect pool. Failures are only logged, so
	 * callers continue regardless.
	 */
	protected void restoreResources(RemoteRequest request, boolean hasID) {
		if (logger.isLoggable(_3292_LEVEL)) {
			logger.logp(_3292_LEVEL, "EntityContainer", "restoreResources", _3292, hasID ? "" : "dummy ");
		}

		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;

		try {
			if (hasID) {
				ejbObj.setIsRemoved(true);
			}

			EJBContextImpl ejbCon;

			// Single-context engines detach the one context; MULTIPLE_OBJECT detaches only the
			// slot belonging to this request's transaction.
			if (engineType != MULTIPLE_OBJECT) {
				ejbCon = ejbObj.disconnectContext();
			} else {
				ejbCon = ((EJBEntityMObjectImpl) ejbObj).disconnectContext(request.tx);
			}

			if (ejbCon != null) {
				ejbCon.setEJBObject(null);

				if (logger.isLoggable(_3293_LEVEL)) {
					logger.logp(_3293_LEVEL, "EntityContainer", "restoreResources", _3293);
				}

				ejbBeanPool.putObject(ejbCon);
			}

			if (!hasID) {
				if (logger.isLoggable(_3294_LEVEL)) {
					logger.logp(_3294_LEVEL, "EntityContainer", "restoreResources", _3294);
				}

				ejbObj.unexport();

				if (logger.isLoggable(_3295_LEVEL)) {
					logger.logp(_3295_LEVEL, "EntityContainer", "restoreResources", _3295);
				}

				connectPool.putObject(ejbObj);
			}

			if (logger.isLoggable(_3296_LEVEL)) {
				logger.logp(_3296_LEVEL, "EntityContainer", "restoreResources", _3296);
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(_3297_LEVEL)) {
				logger.logp(_3297_LEVEL, "EntityContainer", "restoreResources", _3297, hasID ? "" : "dummy ", ex);
			}
		}
	}

	
	/**
	 * Runs the removal in order: the bean's ejbRemove callback, cancellation of the entity's
	 * timers, container-managed removal in the request's transaction, statistics, then release of
	 * the context while the object stays marked removed. EJBException and RemoveException reach
	 * the caller unchanged; any other failure is wrapped in ContainerException.
	 */
	public void removeEJBBean(RemoteRequest request) throws RemoveException, ContainerException {
		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;

		if (logger.isLoggable(_3298_LEVEL)) {
			logger.logp(_3298_LEVEL, "EntityContainer", "removeEJBBean", _3298, ejbObj);
		}

		try {
			EJBObjectImpl.setInContainerMethod(this);
			
			
			Object[] args = EJBServerUtils.null_objects;
			EnterpriseBean bean = request.ejbContext.ejbBean;
			// The run-as identity applies only to the ejbRemove callback; the finally block clears
			// it and ignores any failure in doing so.
			if (runAsSubject != null) {
				EJBSecurity.setEJBRunAsIdentity(runAsSubject);
			}
			if (isUseAccessControl) {
				EJBSecurity.runEJBBusinessCode(bean, removeMethod, args);
			} else {
				((javax.ejb.EntityBean) bean).ejbRemove();
			}

			Object pKey = ejbObj.getPrimaryKey();

			// Timers keyed by this primary key are cancelled before the persistent removal.
			removeActiveTimersOf(pKey);

			cmEJBRemove((javax.ejb.EntityBean) bean, request.tx);

			// A removed bean goes from ready back to pooled, since its context returns to the bean
			// pool.
			synchronized (statSync) {
				readyCountStat.decrease();
				pooledCountStat.increase();
				removeCount.increase();
			}

			restoreResources(request, true);

			if (logger.isLoggable(_3303_LEVEL)) {
				logger.logp(_3303_LEVEL, "EntityContainer", "removeEJBBean", _3303);
			}
		} catch (EJBException e) {
			if (logger.isLoggable(_3304_LEVEL)) {
				logger.logp(_3304_LEVEL, "EntityContainer", "removeEJBBean", _3304, e);
			}

			throw e;
		} catch (RemoveException e) {
			if (logger.isLoggable(_3305_LEVEL)) {
				logger.logp(_3305_LEVEL, "EntityContainer", "removeEJBBean", _3305, e);
			}

			throw e;
		} catch (Throwable ex) {
			throw new ContainerException(ex, _3306, new String[] { moduleId, beanName });
		} finally {
			if (runAsSubject != null) {
				try {
					EJBSecurity.clearEJBRunAsIdentity();
				} catch (Exception td) {
					
				}
			}
			EJBObjectImpl.clearInContainerMethod();
		}
	}

	
	/**
	 * Evicts an idle object for the disconnect timeout. Single-context engines first passivate the
	 * bean unless it is already passivated, and a passivation failure is only logged.
	 * MULTIPLE_OBJECT passivates every live slot with the timeout checks bypassed. The object is
	 * then unexported and dropped from ejbObjects, and single-context engines also call
	 * unsetEntityContext.
	 */
	protected void disconnectEJBBean(EJBEntityObjectImpl ejbObj) throws ContainerException {
		if (logger.isLoggable(_3307_LEVEL)) {
			logger.logp(_3307_LEVEL, "EntityContainer", "disconnectEJBBean", _3307, ejbObj);
		}

		try {
			if (engineType != MULTIPLE_OBJECT) {
				if (!ejbObj.isPassivated()) {
					try {
						if (logger.isLoggable(_3308_LEVEL)) {
							logger.logp(_3308_LEVEL, "EntityContainer", "disconnectEJBBean", _3308);
						}

						passivateEJB(ejbObj, ejbObj.getTransaction());

						if (logger.isLoggable(_3309_LEVEL)) {
							logger.logp(_3309_LEVEL, "EntityContainer", "disconnectEJBBean", _3309);
						}
					} catch (ContainerException ex) {
						if (logger.isLoggable(_3310_LEVEL)) {
							logger.logp(_3310_LEVEL, "EntityContainer", "disconnectEJBBean", _3310, ex);
						}
					}
				}
			} else {
				passivateEJBs((EJBEntityMObjectImpl) ejbObj, System.currentTimeMillis(), true);
			}

			if (logger.isLoggable(_3311_LEVEL)) {
				logger.logp(_3311_LEVEL, "EntityContainer", "disconnectEJBBean", _3311);
			}

			// The unexported flag is set before the object leaves the map, so a concurrent lookup
			// that still finds it treats it as stale in checkValidObjectImpl.
			ejbObj.setUnexported();
			ejbObjects.removeElement(ejbObj);
			ejbObj.unexport();
			if (engineType != MULTIPLE_OBJECT) {
				callUnsetEntityContext(ejbObj.getContext());
			}

			passivatedBeanCount.decrease();
		} catch (Throwable ex) {
			throw new ContainerException(_3312, ejbObj.toString(), ex);
		}

		if (logger.isLoggable(_3313_LEVEL)) {
			logger.logp(_3313_LEVEL, "EntityContainer", "disconnectEJBBean", _3313);
		}
	}

	/**
	 * Runs unsetEntityContext with the current transaction suspended and the container's execution
	 * context pushed. The pooled count drops only when the callback succeeds. The nested finally
	 * blocks pop the context and resume the transaction even when the callback fails.
	 */
	private void callUnsetEntityContext(EJBContextImpl ejbCon) throws ContainerException {
		GTID id = TMService.suspendCurrentTransaction();

		try {
			ExecutionContext.push(getContextMap());

			try {
				Object[] args = EJBServerUtils.null_objects;
				EnterpriseBean bean = ejbCon.ejbBean;
				EJBSecurity.setEJBSecurityContext(securityPolicyID, bean, args, null);
				try {
					if (isUseAccessControl) {
						EJBSecurity.runEJBBusinessCode(bean, methodUnsetEntityContextObj, args);
					} else {
						((javax.ejb.EntityBean) bean).unsetEntityContext();
					}

					pooledCountStat.decrease();
				} finally {
					EJBSecurity.clearEJBSecurityContext();
				}
			} catch (Throwable ex) {
				throw new ContainerException(_3317, ejbCon.toString(), ex);
			} finally {
				ExecutionContext.pop();
			}
		} finally {
			TMService.resumeCurrentTransaction(id);
		}
	}

	
	/**
	 * Reuses a live object for the key when it exists and is still valid; otherwise builds a keyed
	 * shell for the removal. That shell is not added to ejbObjects here. The removal itself is
	 * delegated to the object.
	 */
	public void removeWithPrimaryKey(Object pKey, RemoteRequest request, EJBMethodPermission perm, Object[] args)
			throws RemoteException, RemoveException {
		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjects
				.get(pKey, EJBEntityObjectImpl.getHashCode(pKey));

		if (ejbObj != null) {
			ejbObj = checkValidObjectImpl(ejbObj);
		}

		if (ejbObj == null) {
			ejbObj = getEJBObjectWithPkey(pKey);
		}

		ejbObj.innerRemove(request, args, perm, false);
	}

	
	/**
	 * Detaches the context from the object without returning it to the bean pool, so a bean in an
	 * uncertain state is not reused. It is used after a CreateException and after a failed store;
	 * errors are only logged.
	 */
	protected void destroyInstance(EJBEntityObjectImpl ejbObj, Transaction tx) {
		try {
			EJBContextImpl ejbCon;
			if (engineType != MULTIPLE_OBJECT) {
				ejbCon = ejbObj.disconnectContext();
			} else {
				ejbCon = ((EJBEntityMObjectImpl) ejbObj).disconnectContext(tx);
			}
			if (ejbCon != null) {
				ejbCon.setEJBObject(null);
			}
		} catch (Throwable t) {
			if (logger.isLoggable(_3322_LEVEL)) {
				logger.logp(_3322_LEVEL, "EntityContainer", "destroyInstance", _3322, t);
			}
		}
	}

	
	/**
	 * Turns primary keys into client references. An Enumeration yields a SerEnumeration, a
	 * Collection yields an ArrayList, and any other value is treated as a single key and yields
	 * one reference. Each key reuses a valid live object or creates and registers a new one. All
	 * new objects in one call share the same access timestamp.
	 */
	public Object getEJBObjectOfInternal(Object pKeys, boolean isLocalIntf, boolean isLocal) throws ContainerException {
		long currentTime = System.currentTimeMillis();

		try {
			if (pKeys instanceof Enumeration) {
				if (logger.isLoggable(_3323_LEVEL)) {
					logger.logp(_3323_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3323);
				}

				Enumeration e = (Enumeration) pKeys;

				SerEnumeration ejbObjs = new SerEnumeration();

				while (e.hasMoreElements()) {
					Object pKey = e.nextElement();

					if (logger.isLoggable(_3324_LEVEL)) {
						logger.logp(_3324_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3324, pKey);
					}

					// A stale entry found here is removed by checkValidObjectImpl, which returns
					// null, and the next block then creates a replacement.
					EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjects
							.get(pKey, EJBEntityObjectImpl.getHashCode(pKey));

					if (ejbObj != null) {
						if (logger.isLoggable(_3325_LEVEL)) {
							logger.logp(_3325_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3325, ejbObj);
						}

						ejbObj = checkValidObjectImpl(ejbObj);
					} else {
						if (logger.isLoggable(_3326_LEVEL)) {
							logger.logp(_3326_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3326);
						}
					}

					if (ejbObj == null) {
						ejbObj = getEJBObjectWithPkey(pKey);
						ejbObj.setLastAccessTime(currentTime);

						if (logger.isLoggable(_3327_LEVEL)) {
							logger.logp(_3327_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3327, ejbObj);
						}

						// checkedAddElement may return a different object than the one passed in,
						// and its return value is the one used from here on.
						ejbObj = ejbObjects.checkedAddElement(ejbObj);
					}

					Object ejbObject;

					// Order of choice: local interface implementation, the object itself for
					// in-server callers, the IIOP stub when IIOP export is on and the call arrived
					// over IIOP, otherwise the RMI stub.
					if (isLocalIntf) {
						if (logger.isLoggable(_3328_LEVEL)) {
							logger.logp(_3328_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3328);
						}

						ejbObject = ejbObj.getEJBLocalObjectImpl();
					} else if (isLocal) {
						if (logger.isLoggable(_3329_LEVEL)) {
							logger.logp(_3329_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3329);
						}

						ejbObject = ejbObj;
					} else if (exportIIOP && isIIOP()) {
						if (logger.isLoggable(_3330_LEVEL)) {
							logger.logp(_3330_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3330);
						}

						ejbObject = ejbObj.getIIOPStub();
					} else {
						if (logger.isLoggable(_3331_LEVEL)) {
							logger.logp(_3331_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3331);
						}

						ejbObject = ejbObj.getRMIStub();
					}

					ejbObjs.add(ejbObject);
				}

				return ejbObjs;
			} else if (pKeys instanceof java.util.Collection) {
				if (logger.isLoggable(_3332_LEVEL)) {
					logger.logp(_3332_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3332);
				}

				Collection c = (Collection) pKeys;
				Iterator it = c.iterator();

				ArrayList ejbObjs = new ArrayList();

				while (it.hasNext()) {
					Object pKey = it.next();

					if (logger.isLoggable(_3333_LEVEL)) {
						logger.logp(_3333_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3333, pKey);
					}

					EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjects
							.get(pKey, EJBEntityObjectImpl.getHashCode(pKey));

					if (ejbObj != null) {
						if (logger.isLoggable(_3334_LEVEL)) {
							logger.logp(_3334_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3334);
						}

						ejbObj = checkValidObjectImpl(ejbObj);
					} else {
						if (logger.isLoggable(_3335_LEVEL)) {
							logger.logp(_3335_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3335);
						}
					}

					if (ejbObj == null) {
						ejbObj = getEJBObjectWithPkey(pKey);
						ejbObj.setLastAccessTime(currentTime);

						if (logger.isLoggable(_3336_LEVEL)) {
							logger.logp(_3336_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3336);
						}

						ejbObj = ejbObjects.checkedAddElement(ejbObj);
					}

					Object ejbObject;

					if (isLocalIntf) {
						if (logger.isLoggable(_3337_LEVEL)) {
							logger.logp(_3337_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3337);
						}

						ejbObject = ejbObj.getEJBLocalObjectImpl();
					} else if (isLocal) {
						if (logger.isLoggable(_3338_LEVEL)) {
							logger.logp(_3338_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3338);
						}

						ejbObject = ejbObj;
					} else if (exportIIOP && isIIOP()) {
						if (logger.isLoggable(_3339_LEVEL)) {
							logger.logp(_3339_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3339);
						}

						ejbObject = ejbObj.getIIOPStub();
					} else {
						if (logger.isLoggable(_3340_LEVEL)) {
							logger.logp(_3340_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3340);
						}

						ejbObject = ejbObj.getRMIStub();
					}

					ejbObjs.add(ejbObject);
				}

				return ejbObjs;
			} else {
				// Single-key case: the same lookup, replacement and reference choice, but the
				// reference is returned directly rather than collected.
				if (logger.isLoggable(_3341_LEVEL)) {
					logger.logp(_3341_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3341, pKeys);
				}

				if (logger.isLoggable(_3342_LEVEL)) {
					logger.logp(_3342_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3342, pKeys);
				}

				EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjects.get(pKeys,
						EJBEntityObjectImpl.getHashCode(pKeys));

				if (ejbObj != null) {
					if (logger.isLoggable(_3343_LEVEL)) {
						logger.logp(_3343_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3343);
					}

					ejbObj = checkValidObjectImpl(ejbObj);
				} else {
					if (logger.isLoggable(_3344_LEVEL)) {
						logger.logp(_3344_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3344);
					}
				}

				if (ejbObj == null) {
					ejbObj = getEJBObjectWithPkey(pKeys);
					ejbObj.setLastAccessTime(currentTime);

					if (logger.isLoggable(_3345_LEVEL)) {
						logger.logp(_3345_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3345);
					}

					ejbObj = ejbObjects.checkedAddElement(ejbObj);
				}

				if (isLocalIntf) {
					if (logger.isLoggable(_3346_LEVEL)) {
						logger.logp(_3346_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3346);
					}

					return ejbObj.getEJBLocalObjectImpl();
				} else if (isLocal) {
					if (logger.isLoggable(_3347_LEVEL)) {
						logger.logp(_3347_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3347);
					}

					return ejbObj;
				} else if (exportIIOP && isIIOP()) {
					if (logger.isLoggable(_3348_LEVEL)) {
						logger.logp(_3348_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3348);
					}

					return ejbObj.getIIOPStub();
				} else {
					if (logger.isLoggable(_3349_LEVEL)) {
						logger.logp(_3349_LEVEL, "EntityContainer", "getEJBObjectOfInternal", _3349);
					}

					return ejbObj.getRMIStub();
				}
			}
		} catch (Throwable t) {
			throw new ContainerException(t, _3350, new String[] { moduleId, beanName });
		}
	}

	/**
	 * Under the object's monitor, an object marked for removal is dropped from ejbObjects and null
	 * is returned so the caller builds a fresh one. A valid object has its access time refreshed,
	 * which keeps the passivator from timing it out right after a lookup.
	 */
	private EJBEntityObjectImpl checkValidObjectImpl(EJBEntityObjectImpl ejbObj) {
		synchronized (ejbObj) {
			if (ejbObj.toBeRemove()) {
				if (logger.isLoggable(_3351_LEVEL)) {
					logger.log(_3351_LEVEL, _3351, new Object[] { ejbObj, getEJBId(), ejbObj.isUnexported(),
							ejbObj.isRemoved() });
				}

				ejbObjects.removeElement(ejbObj);
				ejbObj = null;
			} else {
				ejbObj.setLastAccessTime(System.currentTimeMillis());
			}
		}
		return ejbObj;
	}

	
	/**
	 * Supplies a context for an object that has none. A cache hit returns the parked context as it
	 * is, with no activation or reload. Otherwise a pooled context is activated, and it is also
	 * loaded when a transaction is given. NoSuchEntityException reaches the caller unchanged,
	 * other exceptions are wrapped, and errors propagate as they are.
	 */
	public EJBContextImpl connectContext(EJBObjectImpl ejbObject, Transaction tx) throws Throwable {
		if (logger.isLoggable(_3354_LEVEL)) {
			logger.logp(_3354_LEVEL, "EntityContainer", "connectContext", _3354, ejbObject);
		}
		try {
			EJBObjectImpl.setInContainerMethod(this);
            
			EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObject;

			if (cache != null) {
				if (logger.isLoggable(_3355_LEVEL)) {
					logger.logp(_3355_LEVEL, "EntityContainer", "connectContext", _3355);
				}
				Object primaryKey = ejbObj.getPrimaryKey();
				
				// Removing the entry by primary key gives this object sole use of the cached
				// context.
				EntityContextImpl ejbCon = cache.remove(primaryKey);
				if (ejbCon != null) {
					ejbCon.setEJBObject(ejbObj);
					if (logger.isLoggable(_3356_LEVEL)) {
						logger.logp(_3356_LEVEL, "EntityContainer", "connectContext", _3356);
					}
					return ejbCon;
				}
			}

			EntityContextImpl ejbCon;
			try {
				ejbCon = prepareNewEjbContext(ejbObj);
				// A null transaction means activation only; loading is left to a later call.
				if (tx != null) {
					loadBean(ejbCon, tx);
				}
			} finally {
				// Pops the context that prepareNewEjbContext pushed, even when activation or
				// loading fails.
				popEJBContext();
			}

			return ejbCon;
		} catch (NoSuchEntityException e) {
			if (logger.isLoggable(_3362_LEVEL)) {
				logger.logp(_3362_LEVEL, "EntityContainer", "connectContext", _3362, e);
			}
			throw e;
		} catch (Exception ex) {
			throw new ContainerException(ex, _3363, new String[] { moduleId, beanName });
		} finally {
			EJBObjectImpl.clearInContainerMethod();
		}
	}

	/**
	 * Container-managed load comes first, then the bean's ejbLoad under its security context.
	 */
	private void loadBean(EntityContextImpl ejbCon, Transaction tx) throws Throwable {
		cmEJBLoad((javax.ejb.EntityBean) ejbCon.ejbBean, tx);

		EnterpriseBean bean = ejbCon.ejbBean;
		Object[] args = EJBServerUtils.null_objects;
		EJBSecurity.setEJBSecurityContext(securityPolicyID, bean, args, null);
		try {
			if (isUseAccessControl) {
				EJBSecurity.runEJBBusinessCode(bean, methodEjbLoadObj, args);
			} else {
				((javax.ejb.EntityBean) bean).ejbLoad();
			}
		} finally {
			EJBSecurity.clearEJBSecurityContext();
		}
	}

	/**
	 * Takes a pooled context, pushes it for the activation callbacks, links it to the object and
	 * lets the subclass finish the pairing, then runs ejbActivate followed by container-managed
	 * activation for the object's key. The caller must pop the pushed context.
	 */
	private EntityContextImpl prepareNewEjbContext(EJBEntityObjectImpl ejbObj) throws Throwable {
		EntityContextImpl ejbCon = (EntityContextImpl) ejbBeanPool.getObject();

		if (logger.isLoggable(_3358_LEVEL)) {
			logger.logp(_3358_LEVEL, "EntityContainer", "connectContext", _3358);
		}

		pushEJBContext(ejbCon);
		ejbCon.resetIsInvoking();
		ejbCon.setEJBObject(ejbObj);
		afterGetEJBObjectImpl(ejbCon, ejbObj);

		callEjbActivate(ejbCon);

		cmEJBActivate((javax.ejb.EntityBean) ejbCon.ejbBean, ejbObj.getPrimaryKey());

		return ejbCon;
	}

	/**
	 * Runs ejbActivate with no transaction and POST_ACTIVATE status. The statistics move one bean
	 * from pooled and passivated to ready only when the callback succeeds. Status returns to READY
	 * and the transaction is resumed even on failure.
	 */
	private void callEjbActivate(EntityContextImpl ejbCon) throws Throwable {
		GTID id = TMService.suspendCurrentTransaction();
		ejbCon.setStatus(BeanState.POST_ACTIVATE);
		try {
			Object[] args = EJBServerUtils.null_objects;
			EnterpriseBean bean = ejbCon.ejbBean;
			EJBSecurity.setEJBSecurityContext(securityPolicyID, bean, args, null);
			try {
				if (isUseAccessControl) {
					EJBSecurity.runEJBBusinessCode(bean, methodEjbActivateObj, args);
				} else {
					((javax.ejb.EntityBean) bean).ejbActivate();
				}

				synchronized (statSync) {
					pooledCountStat.decrease();
					readyCountStat.increase();
					passivatedBeanCount.decrease();
				}
			} finally {
				EJBSecurity.clearEJBSecurityContext();
			}
		} finally {
			ejbCon.setStatus(BeanState.READY);
			TMService.resumeCurrentTransaction(id);
		}
	}

	
	/**
	 * Moves a bean out of its object. With the cache, the context is detached, tagged with the
	 * primary key and parked without any ejbPassivate call. Without it, ejbPassivate runs, the
	 * context is detached or turned into the passivated marker for MULTIPLE_OBJECT, and the
	 * context returns to the bean pool. numPassivation counts only passivations that finish
	 * without an exception.
	 */
	protected void passivateEJB(EJBEntityObjectImpl ejbObj, Transaction tx) throws ContainerException {
		if (logger.isLoggable(_3370_LEVEL)) {
			logger.logp(_3370_LEVEL, "EntityContainer", "passivateEJB", _3370, new Object[] { ejbObj, tx });
		}

		try {
			EntityContextImpl ejbCon;
			if (logger.isLoggable(_3371_LEVEL)) {
				logger.logp(_3371_LEVEL, "EntityContainer", "passivateEJB", _3371);
			}

			if (engineType != MULTIPLE_OBJECT) {
				ejbCon = (EntityContextImpl) ejbObj.checkContext();
			} else {
				ejbCon = ((EJBEntityMObjectImpl) ejbObj).checkContext(tx);
			}

			if (logger.isLoggable(_3372_LEVEL)) {
				logger.logp(_3372_LEVEL, "EntityContainer", "passivateEJB", _3372);
			}

			// The cache only exists for EXCLUSIVE_ACCESS, so the non-transactional
			// disconnectContext is enough in this branch.
			if (cache != null) {
				if (logger.isLoggable(_3377_LEVEL)) {
					logger.logp(_3377_LEVEL, "EntityContainer", "passivateEJB", _3377);
				}
				try {
					EJBObjectImpl.setInContainerMethod(this);

					ejbCon = (EntityContextImpl) ejbObj.disconnectContext();
					ejbCon.setEJBObject(null);
					// The key is copied to the context because the object link is cleared just
					// before, and the cache needs the key to find the context again.
					ejbCon.setPrimaryKey(ejbObj.getPrimaryKey());
					// add to cache
					if (logger.isLoggable(_3378_LEVEL)) {
						logger.logp(_3378_LEVEL, "EntityContainer", "passivateEJB", _3378, new Object[] { ejbCon,
								ejbObj });
					}
					cache.addElement(ejbCon);
				} finally {
					EJBObjectImpl.clearInContainerMethod();
				}
				if (logger.isLoggable(_3379_LEVEL)) {
					logger.logp(_3379_LEVEL, "EntityContainer", "passivateEJB", _3379);
				}
			} else {
				callEjbPassivate(ejbCon);
				if (logger.isLoggable(_3380_LEVEL)) {
					logger.logp(_3380_LEVEL, "EntityContainer", "passivateEJB", _3380);
				}

				if (engineType != MULTIPLE_OBJECT) {
					ejbCon = (EntityContextImpl) ejbObj.disconnectContext();
				} else {
					// For MULTIPLE_OBJECT the slot is kept and replaced by the passivated marker,
					// which preInvoke later recognises as needing a reload.
					ejbCon = (EntityContextImpl) ((EJBEntityMObjectImpl) ejbObj).passivateContext(tx);
				}

				ejbCon.setEJBObject(null);

				if (logger.isLoggable(_3381_LEVEL)) {
					logger.logp(_3381_LEVEL, "EntityContainer", "passivateEJB", _3381);
				}

				
				if (logger.isLoggable(_3382_LEVEL)) {
					logger.logp(_3382_LEVEL, "EntityContainer", "passivateEJB", _3382);
				}
				ejbBeanPool.putObject(ejbCon);
			}
		} catch (Throwable ex) {
			// The ContainerException message takes text forms of the object and transaction, with
			// "null" when either is missing.
			String ejbObjString = (ejbObj == null ? "null" : ejbObj.toString());
			String txString = (tx == null ? "null" : tx.toString());
			throw new ContainerException(ex, _3383, new String[] { ejbObjString, txString });
		}

		synchronized (npSync) {
			numPassivation += 1;
		}

		if (logger.isLoggable(_3384_LEVEL)) {
			logger.logp(_3384_LEVEL, "EntityContainer", "passivateEJB", _3384);
		}
	}

	/**
	 * Runs ejbPassivate with PRE_PASSIVATE status and the context pushed. The counts move one bean
	 * from ready to pooled and passivated only when the callback succeeds. The context is popped
	 * and its status reset to READY even on failure.
	 */
	void callEjbPassivate(EJBContextImpl ejbCon) throws Throwable {
		javax.ejb.EntityBean ejbBean = (javax.ejb.EntityBean) ejbCon.ejbBean;

		ejbCon.setStatus(BeanState.PRE_PASSIVATE);
		try {
			pushEJBContext(ejbCon);
			Object[] args = EJBServerUtils.null_objects;
			EJBSecurity.setEJBSecurityContext(securityPolicyID, ejbBean, args, null);
			try {
				if (isUseAccessControl) {
					EJBSecurity.runEJBBusinessCode(ejbBean, methodEjbPassivateObj, args);
				} else {
					ejbBean.ejbPassivate();
				}

				synchronized (statSync) {
					readyCountStat.decrease();
					pooledCountStat.increase();
					passivatedBeanCount.increase();
				}
			} finally {
				EJBSecurity.clearEJBSecurityContext();
			}
		} finally {
			popEJBContext();
			ejbCon.setStatus(BeanState.READY);
		}

	}

	
	/**
	 * Passivates slots of a multi-context object in two passes, first collecting eligible
	 * transactions and then passivating them. passivateEJB changes the contexts map, so the map is
	 * not modified while it is being enumerated. The array is sized for every slot, which bounds
	 * idx. With isDisconnected true, every live slot is taken.
	 */
	protected void passivateEJBs(EJBEntityMObjectImpl ejbObj, long current_time, boolean isDisconnected) {
		if (logger.isLoggable(_3391_LEVEL)) {
			logger.logp(_3391_LEVEL, "EntityContainer", "passivateEJBs", _3391, ejbObj);
		}

		Transaction[] txs = new Transaction[ejbObj.contexts.size()];

		int idx = 0;

		Enumeration e = ejbObj.contexts.keys();

		while (e.hasMoreElements()) {
			Transaction tx = (Transaction) e.nextElement();
			EntityContextImpl ejbCon = (EntityContextImpl) ejbObj.contexts.get(tx);
			
			if (ejbCon != EJBEntityMObjectImpl.passivatedContext) {
				tmpActiveBean++;
				// When not disconnecting, a slot is skipped if passivation is disabled, it is
				// still within the timeout, it is invoking or committing, or it belongs to a real
				// transaction. For example, with timeout 300000, last access 100000 and now
				// 450000, the slot is idle 350000 and is taken if none of the other conditions
				// holds.
				if (!isDisconnected && (passivationTimeout == -1
						|| passivationTimeout >= current_time - ejbCon.getLastAccessTime() || ejbCon.isInvoking()
						|| ejbCon.isCommitting() || tx != TMService.nullTransaction)) {
					continue;
				}
				txs[idx++] = tx;
			} else {
				// if contexts's value is passivatedContext, it is passivated
				tmpPassivated++;
			}
		}

		if (logger.isLoggable(_3392_LEVEL)) {
			logger.logp(_3392_LEVEL, "EntityContainer", "passivateEJBs", _3392, String.valueOf(idx));
		}

		for (int i = 0; i < idx; i++) {
			try {
				// A failure on one slot is logged and the remaining slots are still passivated.
				passivateEJB(ejbObj, txs[i]);
			} catch (ContainerException ex) {
				if (logger.isLoggable(_3393_LEVEL)) {
					logger.log(_3393_LEVEL, _3393, ejbObj, ex);
				}
			}
		}

		if (logger.isLoggable(_3394_LEVEL)) {
			logger.logp(_3394_LEVEL, "EntityContainer", "passivateEJBs", _3394, String.valueOf(idx));
		}
	}

	
	/**
	 * Periodic sweep over ejbObjects, measuring every idle time against one current time read at
	 * the start. Under each object's monitor, the disconnect timeout is checked first.
	 * Single-context objects are otherwise passivated, and multi-context objects go through
	 * passivateEJBs. Afterwards the cache is rearranged, the counts are published and both pools
	 * are asked to shrink.
	 */
	public void passivate(long timeStamp) throws ContainerException {
		if (logger.isLoggable(_3395_LEVEL)) {
			logger.logp(_3395_LEVEL, "EntityContainer", "passivator", _3395);
		}

		try {
			ExecutionContext.push(getContextMap());
			long current_time = System.currentTimeMillis();
			int numPassive = 0;

			// The per-run accumulators restart at zero so that the published MULTIPLE_OBJECT
			// counts reflect only this sweep.
			if (engineType == MULTIPLE_OBJECT) {
				
				tmpPassivated = 0;
				tmpActiveBean = 0;
			}

			for (EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjects.getFirstElement(); ejbObj != null; ejbObj = (EJBEntityObjectImpl) ejbObjects
					.getNext()) {

				synchronized (ejbObj) {
					// Disconnection takes priority over passivation. For example, with a
					// disconnect timeout of 600000 and 700000 ms idle, the object is evicted even
					// if it would also be due for passivation, as long as it is neither invoking
					// nor in a transaction.
					if (disconnectTimeout != -1
							&& disconnectTimeout < current_time - ejbObj.getLastAccessTime()
							&& !ejbObj.isInvoking() && !ejbObj.inTx()) {
						if (logger.isLoggable(_3396_LEVEL)) {
							logger.logp(_3396_LEVEL, "EntityContainer", "passivator", _3396, String
									.valueOf(disconnectTimeout));
						}

						try {
							disconnectEJBBean(ejbObj);

							synchronized (arSync) {
								autoRemoved++;
								autoRemovedEJBObjectCount.increase();
							}
						} catch (ContainerException ex) {
							if (logger.isLoggable(_3397_LEVEL)) {
								logger.logp(_3397_LEVEL, "EntityContainer", "disconnectEJBBean", _3397, ex);
							}
						}
					} else if (engineType != MULTIPLE_OBJECT) {
						// A single-context object is passivated only when it is idle past the
						// timeout, not invoking, not committing, not in a transaction and not
						// already passivated.
						if (passivationTimeout != -1
								&& passivationTimeout < current_time - ejbObj.getLastAccessTime()
								&& !ejbObj.isInvoking() && !ejbObj.isCommitting() && !ejbObj.inTx()
								&& !ejbObj.isPassivated()) {
							if (logger.isLoggable(_3398_LEVEL)) {
								logger.logp(_3398_LEVEL, "EntityContainer", "disconnectEJBBean", _3398, String
										.valueOf(passivationTimeout));
							}

							numPassive++;

							try {
								passivateEJB(ejbObj, ejbObj.getTransaction());
							} catch (ContainerException ex) {
								if (logger.isLoggable(_3399_LEVEL)) {
									logger.logp(_3399_LEVEL, "EntityContainer", "disconnectEJBBean", _3399, ex);
								}
							}
						}
					} else {
						passivateEJBs((EJBEntityMObjectImpl) ejbObj, current_time, false);
					}
				}
			}

			if (cache != null) {
				cache.rearrangeCache();
			}

			// Single-context engines report the number passivated in this run, while
			// MULTIPLE_OBJECT reports the number of marker slots found.
			if (engineType != MULTIPLE_OBJECT) {
				passivatedBeans = numPassive;
			} else {
				passivatedBeans = tmpPassivated;
				numActiveBean = tmpActiveBean;
			}

			ejbBeanPool.tryShrink();
			connectPool.tryShrink();
		} finally {
			ExecutionContext.pop();
		}

		if (logger.isLoggable(_3400_LEVEL)) {
			logger.logp(_3400_LEVEL, "EntityContainer", "disconnectEJBBean", _3400, beanName);
		}
	}

	
	/**
	 * Fills the info object from the counters. For single-context engines, pooled beans are live
	 * objects plus idle pooled contexts, and active beans are live objects minus passivated ones,
	 * floored at zero; for example, 10 objects with 4 passivated gives 6 active. MULTIPLE_OBJECT
	 * uses numActiveBean from the last sweep instead.
	 */
	public void getContainerInfo(EntityContainerInfo conInfo) {
		super.getContainerInfo(conInfo);

		synchronized (statSync) {
			conInfo.setRequest(numRequest);
		}

		conInfo.setPassivatedEJBBean(passivatedBeans);

		if (engineType != MULTIPLE_OBJECT) {
			conInfo.setPooledEJBBean(ejbObjects.size() + ejbBeanPool.available());

			int active = ejbObjects.size() - passivatedBeans;
			conInfo.setActiveEJBBean(active > 0 ? active : 0);
		} else {
			conInfo.setPooledEJBBean(numActiveBean + ejbBeanPool.available());
			conInfo.setActiveEJBBean(numActiveBean);
		}

		synchronized (npSync) {
			conInfo.setPassivation(numPassivation);
		}

		synchronized (arSync) {
			conInfo.setAutoRemoval(autoRemoved);
		}

		conInfo.setPooledConnect(ejbObjects.size() + connectPool.available());
		conInfo.setActiveConnect(ejbObjects.size());

		conInfo.setPooledThread(beanInfo.getThreadPoolMax());
		conInfo.setActiveThread(getActiveThreadNum());
	}

	
	/**
	 * Refreshes the gauge statistics only while the container runs. The single-context active
	 * count uses the live passivatedBeanCount statistic rather than the last sweep's snapshot.
	 */
	public void beforeStatistic() {
		if (logger.isLoggable(_3402_LEVEL)) {
			logger.logp(_3402_LEVEL, "EntityContainer", "beforeStatistic", _3402);
		}

		if (!isRunning()) {
			return;
		}

		if (engineType != MULTIPLE_OBJECT) {
			totalEJBBeanCount.set(ejbObjects.size() + ejbBeanPool.available());

			long active = ejbObjects.size() - passivatedBeanCount.getCurrent();
			activeEJBBeanCount.set(active > 0 ? active : 0);
		} else {
			totalEJBBeanCount.set(numActiveBean + ejbBeanPool.available());
			activeEJBBeanCount.set(numActiveBean);
		}

		totalEJBObjectCount.set(ejbObjects.size() + connectPool.available());
		activeEJBObjectCount.set(ejbObjects.size());

		totalThreadCount.set(beanInfo.getThreadPoolMax());
		activeThreadCount.set(getActiveThreadNum());
	}

	
	/**
	 * Transaction completion for one object, under its monitor. Rollback undoes a pending remove
	 * or discards an object created in the transaction. Commit clears the creating transaction and
	 * finalises a remove. Single-context engines always release the object lock in a finally
	 * block, even on the early returns. MULTIPLE_OBJECT detaches this transaction's slot and
	 * passivates it back to the pool. Errors are only logged.
	 */
	public void afterCompletion(EJBObject ejbObject, Transaction tx, boolean committed) {
		if (logger.isLoggable(_3406_LEVEL)) {
			logger.logp(_3406_LEVEL, "EntityContainer", "afterCompletion", _3406, new Object[] { ejbObject, tx });
		}

		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObject;
		// An object whose create failed was already detached by postInvokeTx, so completion has
		// nothing to do for it.
		if (ejbObj.isCreateException()) {
			if (logger.isLoggable(_3407_LEVEL)) {
				logger.logp(_3407_LEVEL, "EntityContainer", "afterCompletion", _3407);
			}
			return;
		}

		EntityContextImpl ejbCon = null;
		synchronized (ejbObj) {
			try {
				if (engineType != MULTIPLE_OBJECT) {
					try {
						if (!committed) {
							if (logger.isLoggable(_3408_LEVEL)) {
								logger.logp(_3408_LEVEL, "EntityContainer", "afterCompletion", _3408);
							}

							if (ejbObj.isRemoved()) {
								if (logger.isLoggable(_3409_LEVEL)) {
									logger.logp(_3409_LEVEL, "EntityContainer", "afterCompletion", _3409);
								}

								// Rollback cancels a removal done in this transaction, so the
								// object stays usable.
								ejbObj.setIsRemoved(false);

								return;
							} else if (ejbObj.isCreatedInTx()) {
								if (logger.isLoggable(_3410_LEVEL)) {
									logger.logp(_3410_LEVEL, "EntityContainer", "afterCompletion", _3410);
								}
								if (logger.isLoggable(_3411_LEVEL)) {
									logger.logp(_3411_LEVEL, "EntityContainer", "afterCompletion", _3411);
								}

								// An object created in a rolled-back transaction never existed, so
								// it is marked removed, dropped from ejbObjects and unexported,
								// and an unexport failure is only logged.
								ejbObj.setIsRemoved(true);

								if (ejbObjects != null) {
									ejbObjects.removeElement(ejbObj);
								}

								try {
									ejbObj.unexport();
								} catch (Throwable t) {
									if (logger.isLoggable(_3412_LEVEL)) {
										logger.logp(_3412_LEVEL, "EntityContainer", "afterCompletion", _3412, t);
									}
								}

								return;
							} else if (engineType == EXCLUSIVE_ACCESS) {
								if (ejbObj.isPassivated()) {
									return;
								}

								if (logger.isLoggable(_3413_LEVEL)) {
									logger.logp(_3413_LEVEL, "EntityContainer", "afterCompletion", _3413);
								}

								// After a rollback the in-memory state may be ahead of the
								// database, so syncRequired makes the next preInvokeTx reload and
								// the modified flag is cleared. A passivated object is skipped
								// because it has no context to mark.
								ejbCon = (EntityContextImpl) ejbObj.getContext();
								ejbCon.syncRequired = true;
								ejbCon.setIsModified(false);

								return;
							} else {
								return;
							}
						} else {
							if (logger.isLoggable(_3414_LEVEL)) {
								logger.logp(_3414_LEVEL, "EntityContainer", "afterCompletion", _3414);
							}

							if (ejbObj.isCreatedInTx()) {
								if (logger.isLoggable(_3415_LEVEL)) {
									logger.logp(_3415_LEVEL, "EntityContainer", "afterCompletion", _3415);
								}

								ejbObj.setTransactionEjbCreated(null);
							}

							// A committed removal is finalised only once no call is still running
							// on the object.
							if (ejbObj.isRemoved() && !ejbObj.isInvoking()) {
								if (logger.isLoggable(_3416_LEVEL)) {
									logger.logp(_3416_LEVEL, "EntityContainer", "afterCompletion", _3416);
								}
								if (logger.isLoggable(_3417_LEVEL)) {
									logger.logp(_3417_LEVEL, "EntityContainer", "afterCompletion", _3417);
								}

								ejbObj.setIsRemoved(true);

								if (ejbObjects != null) {
									ejbObjects.removeElement(ejbObj);
								}

								ejbObj.unexport();
								return;
							}
						}
					} finally {
						// Clears the object's transaction and releases its lock for every
						// single-context outcome, including the early returns above.
						releaseSingleObject(ejbObj);
					}
				} else {
					if (!committed) {
						if (logger.isLoggable(_3418_LEVEL)) {
							logger.logp(_3418_LEVEL, "EntityContainer", "afterCompletion", _3418);
						}

						if (ejbObj.isRemoved()) {
							if (logger.isLoggable(_3419_LEVEL)) {
								logger.logp(_3419_LEVEL, "EntityContainer", "afterCompletion", _3419);
							}

							ejbObj.setIsRemoved(false);
						} else if (ejbObj.isCreatedInTx()) {
							if (logger.isLoggable(_3420_LEVEL)) {
								logger.logp(_3420_LEVEL, "EntityContainer", "afterCompletion", _3420);
							}
							if (logger.isLoggable(_3421_LEVEL)) {
								logger.logp(_3421_LEVEL, "EntityContainer", "afterCompletion", _3421);
							}

							ejbObj.setIsRemoved(true);

							if (ejbObjects != null) {
								ejbObjects.removeElement(ejbObj);
							}

							try {
								ejbObj.unexport();
							} catch (Throwable t) {
								if (logger.isLoggable(_3422_LEVEL)) {
									logger.logp(_3422_LEVEL, "EntityContainer", "afterCompletion", _3422, t);
								}
							}
						}
					} else {
						if (logger.isLoggable(_3423_LEVEL)) {
							logger.logp(_3423_LEVEL, "EntityContainer", "afterCompletion", _3423);
						}

						if (ejbObj.isCreatedInTx()) {
							if (logger.isLoggable(_3424_LEVEL)) {
								logger.logp(_3424_LEVEL, "EntityContainer", "afterCompletion", _3424);
							}

							ejbObj.setTransactionEjbCreated(null);
						}

						// For MULTIPLE_OBJECT a committed removal is finalised only when no call
						// is running and no transaction slots remain.
						if (ejbObj.isRemoved() && !ejbObj.isInvoking()
								&& ((EJBEntityMObjectImpl) ejbObj).numContexts() == 0) {
							if (logger.isLoggable(_3425_LEVEL)) {
								logger.logp(_3425_LEVEL, "EntityContainer", "afterCompletion", _3425);
							}
							if (logger.isLoggable(_3426_LEVEL)) {
								logger.logp(_3426_LEVEL, "EntityContainer", "afterCompletion", _3426);
							}

							ejbObj.setIsRemoved(true);

							if (ejbObjects != null) {
								ejbObjects.removeElement(ejbObj);
							}

							ejbObj.unexport();
						}
					}

					// A missing slot or a marker slot holds no pooled context to return, so
					// completion ends there.
					ejbCon = (EntityContextImpl) ((EJBEntityMObjectImpl) ejbObj).disconnectContext(tx);

					if (ejbCon == null || ejbCon == EJBEntityMObjectImpl.passivatedContext) {
						return;
					}

					if (logger.isLoggable(_3427_LEVEL)) {
						logger.logp(_3427_LEVEL, "EntityContainer", "afterCompletion", _3427);
					}

					ejbCon.setEJBObject(null);

					// Beans of removed objects skip ejbPassivate but their contexts still return
					// to the pool.
					if (!ejbObj.isRemoved()) {
						try {
							ExecutionContext.push(getContextMap());
							// The finished transaction is replaced by the null transaction so the
							// passivate callback does not run inside it.
							TMService.associateNullTransaction();

							callEjbPassivate(ejbCon);
						} finally {
							ExecutionContext.pop();
						}
					}

					if (logger.isLoggable(_3428_LEVEL)) {
						logger.logp(_3428_LEVEL, "EntityContainer", "afterCompletion", _3428);
					}

					if (ejbBeanPool != null) {
						ejbBeanPool.putObject(ejbCon);
					}
				}
			} catch (Throwable ex) {
				// Failures are logged and never thrown, since completion callbacks cannot report
				// back to the caller.
				logger.log(_3429_LEVEL, _3429, ejbObject, tx, ex);
			} finally {
				// The committing flags set in beforeCompletion are cleared on every path, which
				// makes the object eligible for passivation again.
				ejbObj.setCommitting(false);
				if (ejbCon != null) {
					ejbCon.setCommitting(false);
				}
				afterEJBTransaction(committed);
			}
		}
	}

	/**
	 * The transaction is cleared before the lock is released, so the next lock holder never sees
	 * the finished transaction.
	 */
	private void releaseSingleObject(EJBEntityObjectImpl ejbObj) {
		if (logger.isLoggable(_3430_LEVEL)) {
			logger.logp(_3430_LEVEL, "EntityContainer", "releaseSingleObject", _3430);
		}
		ejbObj.setTransaction(null);
		ejbObj.releaseLock();
	}

	
	/**
	 * Handles a business or home call's exception before the transaction is settled. System
	 * exceptions, meaning runtime, remote and errors, go to the subclass: the client-transaction
	 * path when the bean ran in the caller's transaction, otherwise the null-transaction path. A
	 * CreateException detaches the half-created bean and flags the object, so completion callbacks
	 * skip it.
	 */
	protected void postInvokeTx(RemoteRequest request) throws RemoteException {
		try {
			Throwable exception = request.exception;
			if ((exception instanceof RuntimeException) || (exception instanceof RemoteException)
					|| (exception instanceof Error)) {
				if (request.tx == null) {
					return;
				} else if (request.tx == TMService.nullTransaction) {
					processExceptionInNullTx(exception, request);
				} else {
					if (request.tx.equals(request.callerTx)) {
						processExceptionInClientTx(exception, request);
					} else {
						processExceptionInNullTx(exception, request);
					}
				}
			} else if (exception instanceof CreateException) {
				EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;
				destroyInstance(ejbObj, request.tx);
				ejbObj.setCreateException();
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(_3437_LEVEL)) {
				logger.log(_3437_LEVEL, _3437, ex, moduleId, beanName);
			}

			throw new ContainerException(ex, _3437, new String[] { moduleId, beanName });
		}
	}

	
	abstract protected void processExceptionInClientTx(Throwable ex, RemoteRequest request);

	
	abstract protected void processExceptionInNullTx(Throwable ex, RemoteRequest request);

	
	/**
	 * Ends the transaction handling begun in preTxFilter. With an exception, a system exception
	 * marks the caller's transaction rollback-only or rolls back a container-started one. An
	 * application exception commits unless the transaction is already marked for rollback. Without
	 * an exception, only transactions the container began are ended. Wherever a caller transaction
	 * was set aside, it is reassociated.
	 */
	protected void postTxFilter(RemoteRequest request) throws RemoteException {
		if (logger.isLoggable(_3438_LEVEL)) {
			logger.logp(_3438_LEVEL, "EntityContainer", "postTxFilter", _3438);
		}

		try {
			Throwable exception = request.exception;

			if (exception != null) {
				if (request.tx == null) {
					if (logger.isLoggable(_3439_LEVEL)) {
						logger.logp(_3439_LEVEL, "EntityContainer", "postTxFilter", _3439);
					}
				} else if (request.tx == TMService.nullTransaction) {
					if (logger.isLoggable(_3440_LEVEL)) {
						logger.logp(_3440_LEVEL, "EntityContainer", "postTxFilter", _3440);
					}

					// Under the null transaction there is nothing to end; the caller's
					// transaction, if one was suspended, is reassociated with the thread.
					if (request.callerTx != null) {
						TMService.associateTransactionContext(request.callerTx);

						if (logger.isLoggable(_3442_LEVEL)) {
							logger.logp(_3442_LEVEL, "EntityContainer", "postTxFilter", _3442);
						}
					}
				} else if (request.tx.equals(request.callerTx)) {
					if (logger.isLoggable(_3443_LEVEL)) {
						logger.logp(_3443_LEVEL, "EntityContainer", "postTxFilter", _3443);
					}

					// Only system exceptions mark the caller's transaction rollback-only;
					// application exceptions leave the outcome to the caller.
					if ((exception instanceof RuntimeException) || (exception instanceof RemoteException)
							|| (exception instanceof Error)) {
						request.tx.setRollbackOnly();

						if (logger.isLoggable(_3445_LEVEL)) {
							logger.logp(_3445_LEVEL, "EntityContainer", "postTxFilter", _3445);
						}
					}
				} else {
					if (logger.isLoggable(_3446_LEVEL)) {
						logger.logp(_3446_LEVEL, "EntityContainer", "postTxFilter", _3446);
					}

					if ((exception instanceof RuntimeException) || (exception instanceof RemoteException)
							|| (exception instanceof Error)) {
						if (logger.isLoggable(_3447_LEVEL)) {
							logger.logp(_3447_LEVEL, "EntityContainer", "postTxFilter", _3447);
						}

						request.tx.rollback();
					} else {
						// An application exception does not roll back a container-started
						// transaction by itself, so it commits unless already marked for rollback.
						if (request.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
							if (logger.isLoggable(_3448_LEVEL)) {
								logger.logp(_3448_LEVEL, "EntityContainer", "postTxFilter", _3448);
							}

							request.tx.rollback();

							if (logger.isLoggable(_3449_LEVEL)) {
								logger.logp(_3449_LEVEL, "EntityContainer", "postTxFilter", _3449);
							}
						} else {
							if (logger.isLoggable(_3450_LEVEL)) {
								logger.logp(_3450_LEVEL, "EntityContainer", "postTxFilter", _3450);
							}

							request.tx.commit();

							if (logger.isLoggable(_3451_LEVEL)) {
								logger.logp(_3451_LEVEL, "EntityContainer", "postTxFilter", _3451);
							}
						}
					}

					if (request.callerTx != null) {
						TMService.associateTransactionContext(request.callerTx);

						if (logger.isLoggable(_3453_LEVEL)) {
							logger.logp(_3453_LEVEL, "EntityContainer", "postTxFilter", _3453);
						}
					}
				}
			} else {
				if (logger.isLoggable(_3454_LEVEL)) {
					logger.logp(_3454_LEVEL, "EntityContainer", "postTxFilter", _3454);
				}

				switch (request.txAttr) {
					case TransactionInfo.Required: {
						// Only a transaction the container began, shown by a null callerTx, is
						// completed here; a joined caller transaction is left to its owner.
						if (request.callerTx == null) {
							if (request.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
								request.tx.rollback();

								if (logger.isLoggable(_3459_LEVEL)) {
									logger.logp(_3459_LEVEL, "EntityContainer", "postTxFilter", _3459);
								}
							} else {
								request.tx.commit();

								if (logger.isLoggable(_3461_LEVEL)) {
									logger.logp(_3461_LEVEL, "EntityContainer", "postTxFilter", _3461);
								}
							}
						}

						break;
					}

					// The new transaction always belongs to the container, so it is ended here and
					// the suspended caller transaction is reassociated afterwards.
					case TransactionInfo.RequiresNew: {
						if (request.tx.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
							request.tx.rollback();

							if (logger.isLoggable(_3463_LEVEL)) {
								logger.logp(_3463_LEVEL, "EntityContainer", "postTxFilter", _3463);
							}
						} else {
							request.tx.commit();

							if (logger.isLoggable(_3465_LEVEL)) {
								logger.logp(_3465_LEVEL, "EntityContainer", "postTxFilter", _3465);
							}
						}

						if (request.callerTx != null) {
							TMService.associateTransactionContext(request.callerTx);

							if (logger.isLoggable(_3467_LEVEL)) {
								logger.logp(_3467_LEVEL, "EntityContainer", "postTxFilter", _3467);
							}
						}

						break;
					}

					case TransactionInfo.Mandatory:
					case TransactionInfo.Supports:
					// Nothing was started or suspended for these attributes, so there is nothing
					// to undo.
					case TransactionInfo.Never: {
						break;
					}

					case TransactionInfo.NotSupported: {
						if (request.callerTx != null) {
							TMService.associateTransactionContext(request.callerTx);

							if (logger.isLoggable(_3457_LEVEL)) {
								logger.logp(_3457_LEVEL, "EntityContainer", "postTxFilter", _3457);
							}
						}

						break;
					}

					default:
						throw new ContainerException(_3468, new String[] { TransactionInfo.state[request.txAttr] });
				}
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, _3469, new String[] { moduleId, beanName });
		} finally {
			// When the subclass requires it, completion is run directly for the null transaction,
			// with the caller's transaction detached around it. beforeCompletion is told not to
			// throw, and any throwable that still escapes it is wrapped in JeusRuntimeException.
			if (needCompletionForNullTransaction(request)) {
				if (request.callerTx != null) {
					TMService.associateNullTransaction();
				}

				try {
					beforeCompletion(request.ejbObject, TMService.nullTransaction, false);
				} catch (Throwable throwable) {
					
					throw new JeusRuntimeException(throwable);
				}
				afterCompletion(request.ejbObject, TMService.nullTransaction, true);

				if (request.callerTx != null) {
					TMService.associateTransactionContext(request.callerTx);
				}
			}
		}

		if (logger.isLoggable(_3470_LEVEL)) {
			logger.logp(_3470_LEVEL, "EntityContainer", "afterCompletion", _3470);
		}
	}

	
	abstract protected boolean needCompletionForNullTransaction(RemoteRequest request);

	
	/**
	 * Exit for business calls, matching preInvoke. It pops the contexts and marks a removed bean's
	 * context NONE. It flushes when updates are not delayed and runs postInvokeTx only on an
	 * exception. It then clears the invoking flags, settles the transaction in postTxFilter, and
	 * may raise a mapped CORBA exception. endAccess runs on every path.
	 */
	public void postInvoke(RemoteRequest request) {
		try {

			if (logger.isLoggable(_3471_LEVEL)) {
				logger.logp(_3471_LEVEL, "EntityContainer", "postInvoke", _3471);
			}

			popEJBContext();
			ExecutionContextStack.pop();
			ResourceLeakManager.postInvoke();

			EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;
            EJBContextImpl context = request.ejbContext;

			if ((request.methodType == RemoteRequest.REMOVE) && (context != null)) {
				context.setStatus(BeanState.NONE);
			}

			try {
				try {
					// A failed flush is stored as the request's exception, so the exception path
					// below and postTxFilter treat the call as failed.
					if (!delayUpdateUntilTx) {
						flush(ejbObj, request.tx);
					}
				} catch (Throwable e) {
					
					request.exception = new ContainerException("failed to flush to DB", e);
				}

				if (request.exception != null) {
					if (logger.isLoggable(_3474_LEVEL)) {
						logger.log(_3474_LEVEL, _3474, moduleId, beanName, request.method);
					}

					if (logger.isLoggable(_3507_LEVEL)) {
						logger.log(_3507_LEVEL, _3507, request.exception);
					}

					postInvokeTx(request);
				}
			} catch (Throwable ex) {
				if (logger.isLoggable(_3475_LEVEL)) {
					logger.logp(_3475_LEVEL, "EntityContainer", "postInvoke", _3475, ex);
				}

				// The first exception of the call is kept; later failures only fill
				// request.exception when it is still empty.
				if (request.exception == null) {
					request.exception = ex;
				}
			}

			try {
				try {
					if (request.exception != null) {
						// On failure only the invoking flags are cleared, and access times are
						// left alone.
						synchronized (ejbObj) {
							if (engineType != MULTIPLE_OBJECT) {
								ejbObj.setIsInvoking(false);
							} else {
								if (request.ejbContext != null) {
									((EntityContextImpl) request.ejbContext).setIsInvoking(false);
								}

								ejbObj.setIsInvoking(false);
							}
						}
					} else {
						// The idle clock restarts only after a successful call on an object that
						// was not removed. For MULTIPLE_OBJECT both the slot and the object get
						// the same timestamp.
						if (engineType != MULTIPLE_OBJECT) {
							if (!ejbObj.isRemoved())
								ejbObj.setLastAccessTime(System.currentTimeMillis());

							synchronized (ejbObj) {
								ejbObj.setIsInvoking(false);
							}
						} else {
							EntityContextImpl ejbCon = (EntityContextImpl) request.ejbContext;

							if (!ejbObj.isRemoved()) {
								long currentTime = System.currentTimeMillis();
								ejbCon.setLastAccessTime(currentTime);
								ejbObj.setLastAccessTime(currentTime);
							}

							synchronized (ejbObj) {
								ejbCon.setIsInvoking(false);
								ejbObj.setIsInvoking(false);
							}
						}
					}
				} catch (Throwable ex) {
					if (logger.isLoggable(_3477_LEVEL)) {
						logger.logp(_3477_LEVEL, "EntityContainer", "postInvoke", _3477, ex);
					}

				}
			} finally {
				try {
					postTxFilter(request);
				} catch (Throwable ex) {
					if (logger.isLoggable(_3478_LEVEL)) {
						logger.logp(_3478_LEVEL, "EntityContainer", "postInvoke", _3478, ex);
					}

					if (request.exception == null) {
						request.exception = ex;
					}
				}
			}

			// User event logging errors are swallowed so that they cannot replace the call's
			// result.
			if ((engine.isUserLoggingOn()) && (request.exception != null)) {
				try {
					UserLogger.notifyEvent(engine.getName() + " " + ejbId, request.exception);
				} catch (Throwable t) {
					// ignore
				}
			}

			// For IIOP clients, a mapped exception is thrown from here; other exceptions fall
			// through and the method returns normally.
			if (exportIIOP && isIIOP() && (request.exception != null)) {
				throwMappedException(request.exception);
			}
		} finally {
			endAccess();
		}

		if (logger.isLoggable(_3481_LEVEL)) {
			logger.logp(_3481_LEVEL, "EntityContainer", "postInvoke", _3481);
		}
	}

	abstract protected void initCMFields(RemoteRequest request) throws Throwable;

	abstract protected void setTxToObject(RemoteRequest request) throws RemoteException;

	
	/**
	 * Entry for home calls, with no object lock. After the transaction filter and setTxToObject, a
	 * remove goes through preInvokeTx with no synchronization registration and no reload, and a
	 * create moves one bean from pooled to ready. The subclass then completes the request and
	 * initialises container-managed fields.
	 */
	public void preInvokeHome(RemoteRequest request) throws Throwable {
		if (logger.isLoggable(_3482_LEVEL)) {
			logger.logp(_3482_LEVEL, "EntityContainer", "preInvokeHome", _3482);
		}
		boolean isContextPushed = false;
		startAccess();
		
		try {

			if(JeusServerProperties.CHECK_INTERRUPTED_STATUS ) {
				if( Thread.interrupted()) {
					throw new EJBException("the current thread is interrrupted");
				}
			}

			preTxFilter(request);

			setTxToObject(request);

			synchronized (statSync) {
				numRequest++;
				requestCount.increase();
			}

			if (request.methodType == RemoteRequest.REMOVE) {
				// preInvokeTx pushes the EJB context itself, so the finally must not push it again.
				isContextPushed = true;
				preInvokeTx(request, false, false);
			} else if (request.methodType == RemoteRequest.CREATE) {
				synchronized (statSync) {
					readyCountStat.increase();
					pooledCountStat.decrease();
				}
			}

			setContextToRequest(request);
			setContextStatus(request);
			initCMFields(request);

			// isIncludeUpdates survives preTxFilter only when the caller's transaction was joined.
			// In that case that transaction is flushed before the home method runs, which requires
			// it to be a TransactionImpl.
			if (request.isIncludeUpdates)
				((TransactionImpl) request.tx).flush();
				
		} finally {
			if (!isContextPushed)
				pushEJBContext(request.ejbContext);
			ResourceLeakManager.preInvoke(false);
			ExecutionContextStack.push(getContextMap());
		}

		if (logger.isLoggable(_3484_LEVEL)) {
			logger.logp(_3484_LEVEL, "EntityContainer", "preInvokeHome", _3484);
		}
	}

	
	abstract protected void setContextToRequest(RemoteRequest request);

	
	/**
	 * Exit for home calls. Unlike postInvoke it always runs postInvokeTx. When
	 * handleObjectAfterInvokeHome returns true, the method returns early: postTxFilter and
	 * endAccess still run through the finally blocks, but user logging and CORBA mapping are
	 * skipped.
	 */
	public void postInvokeHome(RemoteRequest request) throws RemoteException {
		try {
			if (logger.isLoggable(_3485_LEVEL)) {
				logger.logp(_3485_LEVEL, "EntityContainer", "postInvokeHome", _3485);
			}

			popEJBContext();
			ExecutionContextStack.pop();
			ResourceLeakManager.postInvoke();

			EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) request.ejbObject;

			try {
				// postInvokeTx acts only on system exceptions and CreateException, so calling it
				// without an exception does nothing.
				postInvokeTx(request);
			} catch (Throwable ex) {
				if (logger.isLoggable(_3486_LEVEL)) {
					logger.logp(_3486_LEVEL, "EntityContainer", "postInvokeHome", _3486, ex);
				}

				if (request.exception == null) {
					request.exception = ex;
				}
			}

			try {
				try {
					if (handleObjectAfterInvokeHome(request, ejbObj)) {
						return;
					}
				} catch (Throwable ex) {
					if (logger.isLoggable(_3487_LEVEL)) {
						logger.logp(_3487_LEVEL, "EntityContainer", "postInvokeHome", _3487, ex);
					}

				}
			} finally {
				try {
					postTxFilter(request);
				} catch (Throwable ex) {
					if (logger.isLoggable(_3488_LEVEL)) {
						logger.logp(_3488_LEVEL, "EntityContainer", "postInvokeHome", _3488, ex);
					}

					if (request.exception == null) {
						request.exception = ex;
					}
				}
			}

			// User logging and CORBA mapping happen only when an exception was recorded and no
			// early return was taken above.
			if (request.exception != null) {
				

				if (engine.isUserLoggingOn()) {
					try {
						UserLogger.notifyEvent(engine.getName() + " " + ejbId, request.exception);
					} catch (Throwable t) {
						// ignore
					}
				}

				if (exportIIOP && isIIOP()) {
					throwMappedException(request.exception);
				}
			}
		} finally {
			endAccess();
		}
	}

	
	abstract protected boolean handleObjectAfterInvokeHome(RemoteRequest request, EJBEntityObjectImpl ejbObj);

	
	abstract protected boolean needToStoreForBeforeCompletion(EntityContextImpl ejbCon);

	
	/**
	 * Stores a bean before its transaction commits. The object and context are marked committing
	 * under the object's monitor so the passivator leaves them alone. When the subclass says a
	 * store is needed, ejbStore runs before container-managed store and then the modified flag is
	 * cleared. A failed store detaches the bean and marks a real transaction rollback-only. The
	 * failure is rethrown only when throwException is true.
	 */
	public void beforeCompletion(EJBObject ejbObject, Transaction tx, boolean throwException) {
		if (logger.isLoggable(_3491_LEVEL)) {
			logger.logp(_3491_LEVEL, "EntityContainer", "beforeCompletion", _3491);
		}

		EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObject;

		// A failed create leaves nothing to store.
		if (ejbObj.isCreateException()) {
			if (logger.isLoggable(_3492_LEVEL)) {
				logger.logp(_3492_LEVEL, "EntityContainer", "beforeCompletion", _3492);
			}
			return;
		}

		try {
			EntityContextImpl ejbCon;

			if (engineType != MULTIPLE_OBJECT) {
				ejbCon = (EntityContextImpl) ejbObj.checkContext();
			} else {
				ejbCon = ((EJBEntityMObjectImpl) ejbObj).checkContext(tx);
			}

			synchronized (ejbObj) {
				ejbObj.setCommitting(true);
				if (ejbCon != null) {
					ejbCon.setCommitting(true);
				}
			}

			// With no context, or only the passivated marker, there is no in-memory state to
			// write.
			if (ejbCon == null || ejbCon == EJBEntityMObjectImpl.passivatedContext) {
				if (logger.isLoggable(_3493_LEVEL)) {
					logger.logp(_3493_LEVEL, "EntityContainer", "beforeCompletion", _3493);
				}

				return;
			}

			if (needToStoreForBeforeCompletion(ejbCon)) {
				ExecutionContext.push(getContextMap());

				try {
					pushEJBContext(ejbCon);

					try {
						Object[] args = EJBServerUtils.null_objects;
						EnterpriseBean ejbBean = ejbCon.ejbBean;
						EJBSecurity.setEJBSecurityContext(securityPolicyID, ejbBean, args, null);
						try {
							if (isUseAccessControl) {
								EJBSecurity.runEJBBusinessCode(ejbBean, methodEjbStoreObj, args);
							} else {
								((javax.ejb.EntityBean) ejbBean).ejbStore();
							}

							if (logger.isLoggable(_3495_LEVEL)) {
								logger.logp(_3495_LEVEL, "EntityContainer", "beforeCompletion", _3495);
							}

							cmEJBStore((javax.ejb.EntityBean) ejbCon.ejbBean, tx);

							ejbCon.setIsModified(false);
						} finally {
							EJBSecurity.clearEJBSecurityContext();
						}
					} finally {
						popEJBContext();
					}
				} catch (Throwable t) {
					if (logger.isLoggable(_3496_LEVEL)) {
						logger.logp(_3496_LEVEL, "EntityContainer", "beforeCompletion", _3496);
					}

					// The failed bean's context is detached and not pooled; then a real
					// transaction is marked rollback-only, and any error from that is ignored.
					destroyInstance((EJBEntityObjectImpl) ejbObject, tx);

					try {
						if (tx != TMService.nullTransaction) {
							if (logger.isLoggable(_3497_LEVEL)) {
								logger.logp(_3497_LEVEL, "EntityContainer", "beforeCompletion", _3497);
							}

							tx.setRollbackOnly();
						}
					} catch (Throwable t1) {
						
					}

					throw t;
				} finally {
					ExecutionContext.pop();
				}
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(_3498_LEVEL)) {
				logger.logp(_3498_LEVEL, "EntityContainer", "beforeCompletion", _3498, ex);
			}

			if (throwException) {
				throw new RuntimeException(ex);
			}
		}
	}

	
	/**
	 * Runs ejbTimeout on the bean chosen by preInvoke, the request's slot for MULTIPLE_OBJECT or
	 * the object's context otherwise, with TIMEOUT status and the run-as identity. A failure is
	 * logged and still counted as an invocation. Status returns to READY, and the timer handling
	 * is told whether the call failed before the exception is rethrown.
	 */
	protected void invokeTimeoutMethod(RemoteRequest request, TimerImpl timerImpl) throws Throwable {
		TimerHandleImpl timerHandleImpl = timerImpl.getTimerHandleImpl();
		assert (timerHandleImpl != null);
		
		EJBContextImpl context;
		if (engineType == MULTIPLE_OBJECT) {
			context = request.ejbContext;
		} else {
			context = request.ejbObject.getContext();
		}

		Throwable exception = null;
			
		try {
			context.setStatus(BeanState.TIMEOUT);
			if (runAsSubject != null) {
				EJBSecurity.setEJBRunAsIdentity(runAsSubject);
			}

			Object args[] = { timerImpl };
			
			if (isUseAccessControl) {
				EJBSecurity.runEJBBusinessCode(context.ejbBean, ejbTimeoutMethod, args);
			} else {
				ejbTimeoutMethod.invoke(context.ejbBean, args);
			}
		} catch (Throwable th) {
			timerLogger.log(_3056_LEVEL, _3056, moduleId, beanName, timerImpl.getFullMethodName(), th);
			exception = th;			
		} finally {
			// count the invocation
			timerImpl.incrementInvocationCount();
			
			if (runAsSubject != null) {
				EJBSecurity.clearEJBRunAsIdentity();
			}
			context.setStatus(BeanState.READY);
		}
		
		TimerTxHandlerInterceptor.handleTimerCases(timerExecutor, timerImpl, exception != null);
		if (exception != null) {
            throw exception;
        }
	}
	

	
	/**
	 * Delivers a timer expiry as an ordinary business call on the timer's entity, using the
	 * timeout method's transaction attribute and the in-server object reference. preInvokeCalled
	 * is set before preInvoke so postInvoke still runs if preInvoke throws part-way; preInvoke's
	 * finally already pushed the contexts postInvoke pops. Failures are kept in request.exception
	 * and not rethrown.
	 */
	public void invokeTimeoutCallbackMethod(TimerImpl timerImpl) {
		ExecutionContext.push(environmentMap);
		RemoteRequest request = new RemoteRequest();
		request.methodType = RemoteRequest.NORMAL;
		request.method = "ejbTimeout(javax.ejb.Timer)";
		request.txAttr = ejbTimeoutTxType;
		
		Throwable th;
		boolean preInvokeCalled = false;
		try {
			request.ejbObject = (EJBObjectImpl) getEJBObjectOfInternal(timerImpl.getEntityPrimaryKey(), false, true);
			if (request.ejbObject == null) {
				throw new ContainerException("EJBObject not exist; it may be system error");
			}
			preInvokeCalled = true;
			preInvoke(request);
			invokeTimeoutMethod(request, timerImpl);
		} catch (Throwable e) {
			th = e;
			request.exception = th; 
		} finally {
			if (preInvokeCalled) {
				postInvoke(request);
			}
			ExecutionContext.pop();
		}
	}
	

	/**
	 * Pool hooks for bean contexts: new elements are built by internalCreateEJBBean, and cleared
	 * or removed elements get unsetEntityContext. A shrink runs with the current transaction
	 * suspended, and the id returned by beforeShrink is passed back to afterShrink to resume it.
	 */
	private class BeanPoolController implements InstantRecyclerControlable {
		public Object createPoolElement() throws ContainerException {
			return internalCreateEJBBean(null);
		}

		public void handleIncomingObjectAtCleared(Object obj) throws RemoteException {
			callUnsetEntityContext((EntityContextImpl) obj);
		}

		public Object beforeShrink() {
			return TMService.suspendCurrentTransaction();
		}

		public void afterShrink(Object shrinkState) {
			TMService.resumeCurrentTransaction((GTID) shrinkState);
		}

		public void beforeRemove(Object ejbCon) throws Throwable {
			callUnsetEntityContext((EntityContextImpl) ejbCon);
		}

		public Exception throwException(Throwable ex) {
			return new JeusException(_3506, ex);
		}
	}

	/**
	 * Pool hooks for object shells. Only creation does work; the clear, shrink and remove hooks do
	 * nothing, and throwException returns null.
	 */
	private class ObjectPoolController implements InstantRecyclerControlable {
		public Object createPoolElement() throws ContainerException {
			return internalCreateEJBObject();
		}

		public void handleIncomingObjectAtCleared(Object obj) throws ContainerException {
		}

		public Object beforeShrink() {
			return null;
		}

		public void afterShrink(Object shrinkState) {
		}

		public void beforeRemove(Object ejbCon) {
		}

		public Exception throwException(Throwable ex) {
			return null;
		}
	}

	/**
	 * Attaches the entity statistics, the ones defined here and the counters from the superclass,
	 * to the management bean after the superclass registers its own.
	 */
	@Override
	public void setBeanModel(EJB mo) {
		super.setBeanModel(mo);
		mo.setStatistic(readyCountStat);
		mo.setStatistic(pooledCountStat);
		mo.setStatistic(passivatedBeanCount);
		mo.setStatistic(autoRemovedEJBObjectCount);
		mo.setStatistic(totalEJBBeanCount);
		mo.setStatistic(activeEJBBeanCount);
		mo.setStatistic(totalEJBObjectCount);
		mo.setStatistic(activeEJBObjectCount);
		mo.setStatistic(totalThreadCount);
		mo.setStatistic(activeThreadCount);
	}

}
