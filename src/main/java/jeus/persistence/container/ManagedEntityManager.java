package jeus.persistence.container;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityNotFoundException;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContextType;
import javax.persistence.PersistenceException;
import javax.persistence.Query;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.SynchronizationType;
import javax.persistence.TransactionRequiredException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.metamodel.Metamodel;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import jeus.container.ContainerExecutionContext;
import jeus.container.ExecutionModule;
import jeus.transaction.TxHelper;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JPA;

/**
 * Container-managed EntityManager that resolves a delegate on every call: the JTA transaction's
 * persistence context, a private non-transactional one, or the extended context of the current
 * execution module.
 */
public class ManagedEntityManager implements EntityManager, Serializable {
	static final long serialVersionUID = -5617092652090663852L;
	/**
	 * The logger name is used as it stands and must match the logging configuration that refers to
	 * it.
	 */
	protected static final JeusLogger logger = JeusLogger.getLogger("jeus.persitence");

	/**
	 * puUri and unitName are kept so the transient persistence unit can be looked up again after
	 * deserialization.
	 */
	protected String puUri;
	protected String unitName;
	protected PersistenceContextType contextType;
	protected SynchronizationType synchronizationType;
	protected Map properties;

	//following members are lazily initialized.
	protected transient PersistenceUnit pu;

	//when a transaction-scoped context is used without an active transaction, a separate
	//non-transactional entity manager is used; it is cleared after find/getReference and
	//handed to query wrappers so that loaded entities do not stay managed.
	protected transient boolean nonTxMode;
	/**
	 * Created once and reused by every later call made without a transaction on this instance.
	 */
	protected transient EntityManager nonTxEntityManager;

	//entity manager of the extended persistence context bound to the current execution module.
	protected transient EntityManager extendedEntityManager;

	//transaction manager
	protected final static TransactionManager tm = TxHelper.getTransactionManager();

	/**
	 * pu must be non-null, since its URI and unit name are read here.
	 */
	protected ManagedEntityManager(PersistenceUnit pu, PersistenceContextType type,
																			 SynchronizationType synchronizationType, Map properties) {
		this.pu = pu;
		this.puUri = pu.getPersistenceUnits().getPersistenceUnitUri();
		this.unitName = pu.getUnitName();
		this.contextType = type;
		this.synchronizationType = synchronizationType;
		this.properties = properties;
	} //end of constructor

	protected PersistenceContextType getPersistenceContextType() {
		return contextType;
	} //end of getPersistenceContextType()

	//a transaction-scoped context requires an active transaction;
	//otherwise TransactionRequiredException is thrown.
	protected void checkTx() throws TransactionRequiredException {
		// An extended context is allowed to run without a transaction, so only TRANSACTION
		// contexts are checked.
		if (contextType == PersistenceContextType.TRANSACTION) {
			Transaction tx = null;
			try {
				tx = tm.getTransaction();
			} catch (SystemException ex) {
				throw new IllegalStateException(ex);
			}

			// A failure to read the transaction becomes IllegalStateException, while a missing
			// transaction becomes TransactionRequiredException.
			if (tx == null) {
				throw new TransactionRequiredException();
			}
		}

		return;
	} //end of checkTx()

	//control how a delegated entity manager is used.
	protected EntityManager getDelegate0() {
		// A null pu means the object was deserialized, and the lookup relies on the serialized
		// puUri and unitName.
		if (this.pu == null) {
			//transient fields are restored after deserialization.
			this.pu = PersistenceUnits.lookupPersistenceUnit(this.puUri, this.unitName);
			assert this.pu != null;
		} //end of if

		Transaction tx;
		try {
			tx = tm.getTransaction();
		} catch (SystemException ex) {
			throw new IllegalStateException(ex);
		}

		EntityManager delegate;
		// nonTxMode is reset on every call, so callers must read it right after getDelegate0 and
		// before any other delegate lookup.
		this.nonTxMode = false;
		if (this.contextType == PersistenceContextType.TRANSACTION) {
			if (tx != null) {
				// All ManagedEntityManagers in one JTA transaction share a single persistence
				// context, and the first caller's synchronization type becomes the one stored with
				// it.
				PhysicalEntityManagerWrapper pc = pu.getTxAssociatedPersistenceContext();
				if (pc == null) {
					//the first entity manager used in the transaction creates the transaction-scoped persistence context.
					delegate = pu.createEntityManager(this.synchronizationType, this.properties);

					//store PC associated with JTA transaction.
					pc = new PhysicalEntityManagerWrapper(this.synchronizationType, delegate);
					// Once registered, later calls in the same transaction take the other branch
					// and reuse this entity manager.
					pu.associatePersistenceContextWithTx(pc,this.contextType);
				} else {
					//a SYNCHRONIZED context cannot join a transaction whose PC is UNSYNCHRONIZED.
					if (this.synchronizationType == SynchronizationType.SYNCHRONIZED &&
							pc.getSynchronizationType() == SynchronizationType.UNSYNCHRONIZED) 
						throw new IllegalStateException("Detected an UNSYNCHRONIZED persistence context in " +
																							"SYNCHRONIZED persistence context.");
					
					// An UNSYNCHRONIZED caller may reuse a SYNCHRONIZED context; only the opposite
					// case is rejected.
					delegate = pc.getPhysicalEntityManager();
				}
			} else
			{
				//Non-tx-scope
				//No active transaction. Provide Non-tx-scoped persistence context.
				if (this.nonTxEntityManager == null)
					this.nonTxEntityManager = pu.createEntityManager(this.synchronizationType, this.properties);

				// Writes on this instance are already stopped by checkTx, so this delegate only
				// serves reads, queries and similar calls.
				delegate = this.nonTxEntityManager;
				this.nonTxMode = true;
			} //end of if-else
		} else
		{
			//Extended Persistence Context
			//taken from the current execution module.
			if (this.extendedEntityManager == null) {
				// The extended context is cached on first use, so later calls keep the entity
				// manager of the first execution module even when invoked from another one.
				ExecutionModule curController = ContainerExecutionContext.getExecutionModule();
				if (curController == null)
					throw new IllegalStateException("Extended Persistence Context is not supported in this context");

				// The module is expected to return a context for this unit, since the result is
				// not checked for null.
				extendedEntityManager = curController.getCurrentExtendedPersistenceContext(this.pu).getPhysicalEntityManager();
			} //end of if

			delegate = this.extendedEntityManager;
		} //end of if-else

		// Never null: every branch either assigns a delegate or throws.
		return delegate;
	} //end of getDelegate0()


	/**
	 * persist, merge, remove, flush and refresh first call checkTx, so a transaction-scoped
	 * instance without a transaction throws before any delegate is created.
	 */
	public void persist(Object entity) throws TransactionRequiredException {
		if (logger.isLoggable(JeusMessage_JPA._8_LEVEL)) logger.log(JeusMessage_JPA._8_LEVEL, JeusMessage_JPA._8);
		checkTx();
		getDelegate0().persist(entity);
	} //end of persist(Object)


	public <T> T merge(T entity) throws TransactionRequiredException {
		if (logger.isLoggable(JeusMessage_JPA._9_LEVEL)) logger.log(JeusMessage_JPA._9_LEVEL, JeusMessage_JPA._9);
		checkTx();
		return getDelegate0().merge(entity);
	} //end of merge(T)


	public void remove(Object entity) throws TransactionRequiredException {
		if (logger.isLoggable(JeusMessage_JPA._10_LEVEL)) logger.log(JeusMessage_JPA._10_LEVEL, JeusMessage_JPA._10);
		checkTx();
		getDelegate0().remove(entity);
	} //end of remove(Object)


	/**
	 * Clearing in finally detaches the result even if find throws, so entities read outside a
	 * transaction never stay managed across calls.
	 */
	public <T> T find(Class<T> entityClass, Object primaryKey) {
		if (logger.isLoggable(JeusMessage_JPA._11_LEVEL)) logger.log(JeusMessage_JPA._11_LEVEL, JeusMessage_JPA._11);
		try {
			return getDelegate0().find(entityClass, primaryKey);
		} finally
		{
			// nonTxMode is read after getDelegate0 has set it for this call.
			if (this.nonTxMode)
				this.nonTxEntityManager.clear();
		}
	} //end of find(Class<T>, java.lang.Object)

	public <T> T find(Class<T> entityClass, Object primaryKey, Map<String, Object> properties) {
		try {
			return getDelegate0().find(entityClass, primaryKey, properties);
		} finally
		{
			if (this.nonTxMode)
				this.nonTxEntityManager.clear();
		} //end of try-finally
	} //end of find(Class<T>, Object, java.util.Map<java.lang.String, java.lang.Object>)

	public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockModeType) {
		try {
			return getDelegate0().find(entityClass, primaryKey, lockModeType);
		} finally
		{
			if (this.nonTxMode)
				this.nonTxEntityManager.clear();
		} //end of try-finally
	} //end of find(Class<T>, Object, LockModeType)

	public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode,
		Map<String, Object> properties) {
		try {
			return getDelegate0().find(entityClass, primaryKey, lockMode, properties);
		} finally {
			if (this.nonTxMode)
				this.nonTxEntityManager.clear();
		} //end of try-finally
	} //end of find(Class<T>, Object, LockModeType,java.util.Map<String, Object>)


	/**
	 * The returned reference is detached at once, so lazy state it has not loaded may be
	 * unreachable afterwards.
	 */
	public <T> T getReference(Class<T> entityClass, Object primaryKey) {
		if (logger.isLoggable(JeusMessage_JPA._12_LEVEL)) logger.log(JeusMessage_JPA._12_LEVEL, JeusMessage_JPA._12);
		try {
			return getDelegate0().getReference(entityClass, primaryKey);
		} finally
		{
			if (this.nonTxMode)
				this.nonTxEntityManager.clear();
		}
	} //end of getReference(Class<T>, Object)

	public void flush() throws TransactionRequiredException, PersistenceException {
		if (logger.isLoggable(JeusMessage_JPA._13_LEVEL)) logger.log(JeusMessage_JPA._13_LEVEL, JeusMessage_JPA._13);
		checkTx();
		getDelegate0().flush();
	} //end of flush()

	public void refresh(Object entity) throws IllegalArgumentException,
		TransactionRequiredException, EntityNotFoundException {
		checkTx();
		getDelegate0().refresh(entity);
	} //end of refresh(Object)

	public void refresh(Object entity, Map<String, Object> properties) {
		checkTx();
		getDelegate0().refresh(entity, properties);
	} //end of refresh(Object, java.util.Map<java.lang.String, java.lang.Object>)

	public void refresh(Object entity, LockModeType lockModeType) {
		checkTx();
		getDelegate0().refresh(entity, lockModeType);
	} //end of refresh(Object, LockModeType)

	public void refresh(Object entity, LockModeType lockModeType, Map<String, Object> properties) {
		checkTx();
		getDelegate0().refresh(entity, lockModeType, properties);
	} //end of refresh(Object, LockModeType, Map<String, Object>)

	/**
	 * For a non-transactional instance this checks the private context, which find and
	 * getReference always clear, so their results never count as contained.
	 */
	public boolean contains(Object entity) throws IllegalArgumentException {
		if (logger.isLoggable(JeusMessage_JPA._14_LEVEL)) logger.log(JeusMessage_JPA._14_LEVEL, JeusMessage_JPA._14);
		return getDelegate0().contains(entity);
	} //end of contains(Object)

	public LockModeType getLockMode(Object entity) {
		return getDelegate0().getLockMode(entity);
	} //end of getLockMode(Object)

	public void setProperty(String propertyName, Object value) {
		getDelegate0().setProperty(propertyName, value);
	} //end of setProperty(java.lang.String, Object)

	public Map<String, Object> getProperties() {
		return getDelegate0().getProperties();
	} //end of getProperties()


	public Query createQuery(String ejbqlString) {
		if (logger.isLoggable(JeusMessage_JPA._15_LEVEL)) logger.log(JeusMessage_JPA._15_LEVEL, JeusMessage_JPA._15);
		Query query = getDelegate0().createQuery(ejbqlString);
		// Query results are detached by the wrapper, which keeps a reference to
		// nonTxEntityManager, instead of being detached here; queries made inside a transaction
		// are returned unwrapped.
		if (this.nonTxMode)
			query = new QueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createQuery(String)

	public <T> TypedQuery<T> createQuery(String qlString, Class<T> resultClass) {
		TypedQuery<T> query = getDelegate0().createQuery(qlString, resultClass);
		if (this.nonTxMode)
			query = new TypedQueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createQuery(java.lang.String, Class<T>)

	public <T> TypedQuery<T> createQuery(CriteriaQuery<T> criteriaQuery) {
		TypedQuery<T> query = getDelegate0().createQuery(criteriaQuery);
		if (this.nonTxMode)
			query = new TypedQueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createQuery(CriteriaQuery<T>)

	public Query createNamedQuery(String name) {
		if (logger.isLoggable(JeusMessage_JPA._16_LEVEL)) logger.log(JeusMessage_JPA._16_LEVEL, JeusMessage_JPA._16);
		Query query = getDelegate0().createNamedQuery(name);
		if (this.nonTxMode)
			query = new QueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createNamedQuery(String)

	public <T> TypedQuery<T> createNamedQuery(String name, Class<T> resultClass) {
		TypedQuery<T> query = getDelegate0().createNamedQuery(name, resultClass);
		if (this.nonTxMode)
			query = new TypedQueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createNamedQuery(java.lang.String, Class<T>)

	public Query createNativeQuery(String sqlString) {
		if (logger.isLoggable(JeusMessage_JPA._17_LEVEL)) logger.log(JeusMessage_JPA._17_LEVEL, JeusMessage_JPA._17);
		Query query = getDelegate0().createNativeQuery(sqlString);
		if (this.nonTxMode)
			query = new QueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createNativeQuery(String)

	public Query createNativeQuery(String sqlString, Class resultClass) {
		if (logger.isLoggable(JeusMessage_JPA._17_LEVEL)) logger.log(JeusMessage_JPA._17_LEVEL, JeusMessage_JPA._17);
		Query query = getDelegate0().createNativeQuery(sqlString, resultClass);
		if (this.nonTxMode)
			query = new QueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createNativeQuery(String, Class)

	public Query createNativeQuery(String sqlString, String resultSetMapping) {
		if (logger.isLoggable(JeusMessage_JPA._17_LEVEL)) logger.log(JeusMessage_JPA._17_LEVEL, JeusMessage_JPA._17);
		Query query = getDelegate0().createNativeQuery(sqlString, resultSetMapping);
		if (this.nonTxMode)
			query = new QueryWrapper(query, true, this.nonTxEntityManager);
		return query;
	} //end of createNativeQuery(String, String)


	public void lock(Object entity, LockModeType lockMode) {
		if (logger.isLoggable(JeusMessage_JPA._18_LEVEL)) logger.log(JeusMessage_JPA._18_LEVEL, JeusMessage_JPA._18);
		getDelegate0().lock(entity, lockMode);
	} //end of lock(Object, LockModeType)

	public void lock(Object entity, LockModeType lockMode, Map<String, Object> properties) {
		getDelegate0().lock(entity, lockMode, properties);
	} //end of lock(Object, LockModeType, Map<String, Object>)

	/**
	 * This clears whichever context is current, including the shared transaction context that
	 * other ManagedEntityManagers in the transaction also use.
	 */
	public void clear() {
		if (logger.isLoggable(JeusMessage_JPA._19_LEVEL)) logger.log(JeusMessage_JPA._19_LEVEL, JeusMessage_JPA._19);

		getDelegate0().clear();
	} //end of clear()


	public void detach(Object entity) {
		getDelegate0().detach(entity);
	} //end of detach(Object)

	/**
	 * Returns the current physical entity manager, not this wrapper; which one it is depends on
	 * the transaction state at the time of the call.
	 */
	public Object getDelegate() {
		return getDelegate0();
	} //end of getDelegate()


	public FlushModeType getFlushMode() {
		if (logger.isLoggable(JeusMessage_JPA._20_LEVEL)) logger.log(JeusMessage_JPA._20_LEVEL, JeusMessage_JPA._20);
		return getDelegate0().getFlushMode();
	} //end of getFlushMode()

	public void setFlushMode(FlushModeType flushMode) {
		if (logger.isLoggable(JeusMessage_JPA._20_LEVEL)) logger.log(JeusMessage_JPA._20_LEVEL, JeusMessage_JPA._20);
		getDelegate0().setFlushMode(flushMode);
	} //end of setFlushMode(FlushModeType)

	//a container-managed EntityManager cannot be closed by the application.
	public void close() {
		throw new IllegalStateException("container-managed EntityManager does not support the operation");
	} //end of close()

	/**
	 * Always true, because close() is refused and the delegates are owned by the container.
	 */
	public boolean isOpen() {
		return true;
	} //end of isOpen()

	//a container-managed EntityManager does not provide a resource-local transaction.
	public EntityTransaction getTransaction() {
		throw new IllegalStateException("container-managed EntityManager does not support the operation");
	} //end of getTransaction()

	public EntityManagerFactory getEntityManagerFactory() {
		// Like getDelegate0, this looks up pu again when the instance has been deserialized.
		if (this.pu == null)
			this.pu = PersistenceUnits.lookupPersistenceUnit(this.puUri, this.unitName);
		assert this.pu != null;
		return this.pu.getEntityManagerFactory();
	} //end of getEntityManagerFactory()

	public CriteriaBuilder getCriteriaBuilder() {
		return getDelegate0().getCriteriaBuilder();
	} //end of getCriteriaBuilder()

	public Metamodel getMetamodel() {
		return getDelegate0().getMetamodel();
	} //end of getMetamodel()

	public void joinTransaction() {
		checkTx();
		getDelegate0().joinTransaction();
	} //end of joinTransaction()

	/**
	 * Only the physical entity manager's own class and its supertypes can be unwrapped; any other
	 * type returns null and does not throw.
	 */
	public <T>  T unwrap(Class<T> cls) {
		if (cls == null)
			return null;

		EntityManager underlyingEM = getDelegate0();

		if (cls.isAssignableFrom(underlyingEM.getClass()))
			return (T)underlyingEM;

		return null;
	} //end of unwrap(java.lang.Class<T>)

	/**
	 * Criteria update and delete queries are never wrapped, because checkTx is not called and they
	 * run directly on the delegate.
	 */
	public Query createQuery(CriteriaUpdate updateQuery) {
		return getDelegate0().createQuery(updateQuery);
	} //end of createQuery(CriteriaUpdate)

	public Query createQuery(CriteriaDelete deleteQuery) {
		return getDelegate0().createQuery(deleteQuery);
	} //end of createQuery(CriteriaDelete)

	/**
	 * Stored procedure queries get the same detaching wrapper as other queries when no transaction
	 * is active.
	 */
	public StoredProcedureQuery createNamedStoredProcedureQuery(String name) {
		StoredProcedureQuery query = getDelegate0().createNamedStoredProcedureQuery(name);

		if (this.nonTxMode)
			query = new StoredProcedureQueryWrapper(query, true, this.nonTxEntityManager);

		return query;
	} //end of createNamedStoredProcedureQuery(java.lang.String)

	public StoredProcedureQuery createStoredProcedureQuery(String procedureName) {
		StoredProcedureQuery query = getDelegate0().createStoredProcedureQuery(procedureName);

		if (this.nonTxMode)
			query = new StoredProcedureQueryWrapper(query, true, this.nonTxEntityManager);

		return query;
	} //end of createStoredProcedureQuery(java.lang.String)

	public StoredProcedureQuery createStoredProcedureQuery(String procedureName, Class... classes) {
		StoredProcedureQuery query = getDelegate0().createStoredProcedureQuery(procedureName, classes);

		if (this.nonTxMode)
			query = new StoredProcedureQueryWrapper(query, true, this.nonTxEntityManager);

		return query;
	} //end of createStoredProcedureQuery(java.lang.String, java.lang.Class...)

	public StoredProcedureQuery createStoredProcedureQuery(String procedureName,
		String... resultSetMappings) {
		StoredProcedureQuery query = getDelegate0().createStoredProcedureQuery(procedureName,
			resultSetMappings);

		if (this.nonTxMode)
			query = new StoredProcedureQueryWrapper(query, true, this.nonTxEntityManager);

		return query;
	} //end of createStoredProcedureQuery(java.lang.String, java.lang.String...)

	public boolean isJoinedToTransaction() {
		return getDelegate0().isJoinedToTransaction();
	} //end of isJoinedToTransaction()

	public <T> EntityGraph<T> createEntityGraph(Class<T> rootType) {
		return getDelegate0().createEntityGraph(rootType);
	}

	public EntityGraph<?> createEntityGraph(String graphName) {
		return getDelegate0().createEntityGraph(graphName);
	}

	public EntityGraph<?> getEntityGraph(String graphName) {
		return getDelegate0().getEntityGraph(graphName);
	}

	public <T> List<EntityGraph<? super T>> getEntityGraphs(Class<T> entityClass) {
		return getDelegate0().getEntityGraphs(entityClass);
	}

}
