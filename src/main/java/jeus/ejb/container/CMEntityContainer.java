/*
 * Manages container-managed-persistence entity beans on top of the shared entity container. At
 * deployment, initializeDBInformation reads the bean-pair descriptor into reflective field arrays
 * and schema helper objects: creator, loader, storer, remover, finder, cacher and table checker.
 * makePersistentLayer then opens the persistence layer and checks, creates or replaces the bean's
 * table. At run time the inherited request flow calls the cmEJB* hooks, which borrow a JDBC
 * connection through getConnection, hand it to the matching helper and close it in a finally
 * block. Insert timing, key generation and field resets follow flags set once at deployment: the
 * CMP version, the delay-insert setting and auto primary key.
 */
package jeus.ejb.container;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.transaction.Transaction;
import javax.transaction.TransactionRolledbackException;

import jeus.ejb.BeanState;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.bean.objectbase.EJBEntityMObjectImpl;
import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.metadata.EntityBeanInfo;
import jeus.ejb.persistence.database.PersistenceLayer;
import jeus.ejb.schema.CMPField;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.EJBCacher;
import jeus.ejb.schema.EJBCreator;
import jeus.ejb.schema.EJBFinder;
import jeus.ejb.schema.EJBKeyGenerator;
import jeus.ejb.schema.EJBLoader;
import jeus.ejb.schema.EJBRemover;
import jeus.ejb.schema.EJBStorer;
import jeus.ejb.schema.EJBTableChecker;
import jeus.ejb.schema.EJBTableCreator;
import jeus.ejb.schema.EJBTableRemover;
import jeus.ejb.schema.cmp20.EJBDynamicFinder;
import jeus.ejb.schema.cmp20.EJBResultSet;
import jeus.service.archive.ArchiveClassLoader;
import jeus.transaction.TMService;
import jeus.transaction.TransactionImpl;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB3;
import jeus.util.properties.JeusEJBProperties;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.jeusDD.CreatingTableType;

/**
 * The Container Managed Entity Container (CMEntityContainer) contains
 * CMP EntityBeans.
 */
public class CMEntityContainer extends EntityContainer {
	/**
	 * CMP version from the descriptor. The value 2 switches several paths: field resets use the
	 * generated FieldAccessor code, the relation manager is bound, every beforeCompletion stores,
	 * and cmEJBLoad passes no JDBC connection.
	 */
	private int cmpVersion;
	private PersistenceLayer pLayer;
	private String dataSourceName;
	private String tableName;
	/**
	 * When set, beforeExportHome preloads every entity the cacher returns into ejbObjects.
	 */
	private boolean initCaching;

	/**
	 * Relation manager from the descriptor; it is handed to the remover and the table checker, and
	 * bound back to this container only for CMP version 2.
	 */
	public RelationManager rMan;
	/**
	 * Optional finder for ad hoc queries; when it is null, findWithInstantQL throws
	 * FinderException.
	 */
	public EJBDynamicFinder dynFinder;
	private boolean hasLocalIntf;
	/**
	 * Table-creation settings. Null means the existing table is only checked (when CHECK_TABLE is
	 * on), and deleting the table at undeploy is refused.
	 */
	private CreatingTableType creatingTable;
	private boolean deletingTable;
	/**
	 * Public bean-class fields for the container-managed fields, in descriptor order;
	 * cmFieldTypeIDs holds the matching java.sql.Types code at the same index.
	 */
	private Field[] cmFields;
	/**
	 * Bean fields that form the primary key. With a single-field key only index 0 is used;
	 * otherwise index i pairs with pkeyClassFields[i].
	 */
	private Field[] cmPkeyFields;
	private int[] cmFieldTypeIDs;
	/**
	 * Fields of the compound key class, filled only when isPkeyField is false; element i is copied
	 * to and from cmPkeyFields[i].
	 */
	private Field[] pkeyClassFields;
	/**
	 * True when the primary key is a single bean field rather than an instance of a separate key
	 * class.
	 */
	private boolean isPkeyField;
	private boolean isLocalIntfForManagement;
	/**
	 * Passed to the finder and the cacher on every query they run.
	 */
	public int fetchSize;

	private EJBTableCreator tableCreator;
	private EJBTableRemover tableRemover;
	private EJBCreator creator;
	private EJBRemover remover;
	private EJBLoader loader;
	private EJBStorer storer;
	private EJBFinder finder;
	private EJBCacher cacher;
	private EJBTableChecker tableChecker;
	private EJBKeyGenerator ejbKeyGenerator;

	/**
	 * Set only when the key class is java.lang.Integer and the descriptor asks for an automatic
	 * key generator; ejbKeyGenerator is assigned only in that same case.
	 */
	private boolean isAutoPK;
	/**
	 * At most one of these two flags is set, from the delay-database-insert setting. When either
	 * is set, the INSERT moves from the first registerEJBBean overload to the second.
	 */
	private boolean isDelayDatabaseInsertUntilCommit;
	private boolean isDelayDatabaseInsertUntilPostCreate;
	/**
	 * Relationship field handlers whose values are restored from shared CMP fields before the
	 * insert; may be null.
	 */
	private CMRFieldRW[] sharedReadOnlyCMRFielsRWs;

	public CMEntityContainer(EntityBeanInfo beanInfo, Map transactionInfo,
			ArchiveClassLoader loader, String securityDomain) throws ContainerException,
			EJBDeploymentException {
		super(beanInfo, transactionInfo, loader, securityDomain);
	}

	/**
	 * Builds the persistence layer, then settles the table. With no creating-table setting it only
	 * checks the table (if CHECK_TABLE is on) and turns the checker's two table-missing exceptions
	 * into ContainerException. Use-existing-table checks and falls back to createTable on most
	 * failures. Force-creating drops an existing table before creating it. Any other setting just
	 * creates the table. The relation manager and dynamic finder are bound afterwards.
	 */
	@Override
	protected void makePersistentLayer() throws ContainerException {
		// This must come first, because checkTable, createTable and deleteTable all draw their
		// connections from pLayer.
		this.pLayer = new PersistenceLayer(dataSourceName);

		if (JeusEJBProperties.CHECK_TABLE && creatingTable == null) {
			try {
				checkTable();
			} catch (SameNameTableNotExistException ex) {
				throw new ContainerException(JeusMessage_EJB3._2717,
						new String[] { ejbId, tableName }, ex.getCause());
			} catch (SameSchemaTableNotExistException ex) {
				throw new ContainerException(JeusMessage_EJB3._2718,
						new String[] { ejbId, tableName }, ex.getCause());
			}

		} else if (creatingTable != null) {
			if (creatingTable.getUseExistingTable() != null) {
				try {
					checkTable();
					if (logger.isLoggable(JeusMessage_EJB3._2653_LEVEL))
						logger.logp(JeusMessage_EJB3._2653_LEVEL, "CMEntityContainer",
								"makePersistentLayer", JeusMessage_EJB3._2653, new Object[] {
										tableName, beanName });
					// If the existing table cannot be used, a new one is created.
				} catch (SameSchemaTableNotExistException ex) {
					throw new ContainerException(JeusMessage_EJB3._2718, new String[] {
							ejbId, tableName }, ex.getCause());
				} catch (Exception ex) {
					createTable();
				}

			} else if (creatingTable.getForceCreatingTable() != null) {
				if (logger.isLoggable(JeusMessage_EJB3._2652_LEVEL))
					logger.logp(JeusMessage_EJB3._2652_LEVEL, "CMEntityContainer",
							"makePersistentLayer", JeusMessage_EJB3._2652, new Object[] {
									tableName, beanName });

				// If checkTable succeeds, the table is dropped. SameNameTableNotExistException
				// skips the drop. Errors from deleteTable are swallowed, including its refusal
				// when config delete is disabled, so createTable still runs and reports any
				// conflict.
				try {
					checkTable();
					try {
						if (logger.isLoggable(JeusMessage_EJB3._2651_LEVEL))
							logger.logp(JeusMessage_EJB3._2651_LEVEL, "CMEntityContainer",
									"makePersistentLayer", JeusMessage_EJB3._2651, tableName);
						deleteTable();
					} catch (Exception ex) {
					}

				} catch (SameNameTableNotExistException ex) {
				} catch (SameSchemaTableNotExistException ex) {
					throw new ContainerException(JeusMessage_EJB3._2718, new String[] {
							ejbId, tableName }, ex.getCause());
				} catch (Exception ex) {
				}
				createTable();
			} else {
				createTable();
			}
		}

		if (cmpVersion == 2)
			this.rMan.setContainer(this);

		if (dynFinder != null) {
			dynFinder.setPersistenceLayer(pLayer);
			dynFinder.setContainer(this);
		}

		if (logger.isLoggable(JeusMessage_EJB3._2654_LEVEL))
			logger.logp(JeusMessage_EJB3._2654_LEVEL, "CMEntityContainer",
					"makePersistentLayer", JeusMessage_EJB3._2654);
	}

	@Override
	protected void initializeDBInformation() throws ContainerException {
		// Copies deployment settings from the descriptor, then runs readEJBDBInfo and
		// loadPkeyClass. makePersistentLayer reads dataSourceName, tableName, creatingTable and
		// tableChecker set here, so it relies on this method having run.
		CMEntityBeanPair beanPair = (CMEntityBeanPair) deployD;

		this.cmpVersion = beanPair.getCMPVersion();
		this.initCaching = beanPair.isInitCaching();
		this.fetchSize = beanPair.getFetchSize();
		this.rMan = beanPair.getRelationManager();
		this.dynFinder = beanPair.getEJBDynamicFinder();
		this.hasLocalIntf = beanPair.getEJBLocalHomeClassName() != null;
		this.isLocalIntfForManagement = (beanPair.getLocalExportName() == null);

		// getDelayDatabaseInsertUntil() must not return null. Any value other than these two exact
		// strings leaves both flags false, so the row is inserted at create time.
		if (beanPair.getDelayDatabaseInsertUntil().equals("commit")) {
			isDelayDatabaseInsertUntilCommit = true;
		} else if (beanPair.getDelayDatabaseInsertUntil().equals("ejbPostCreate")) {
			isDelayDatabaseInsertUntilPostCreate = true;
		}

		readEJBDBInfo();
		loadPkeyClass();

		// Auto key generation applies only to java.lang.Integer keys; for any other key class the
		// generator setting is ignored and isAutoPK stays false.
		if (beanPair.getPkeyClassName().equals("java.lang.Integer")
				&& beanPair.isAutoKeyGenerator()) {
			if (logger.isLoggable(JeusMessage_EJB3._2656_LEVEL))
				logger.logp(JeusMessage_EJB3._2656_LEVEL, "CMEntityContainer",
						"initializeDBInformation", JeusMessage_EJB3._2656);
			ejbKeyGenerator = beanPair.getEJBKeyGeneratorForContainer();
			isAutoPK = true;
		}

		if (logger.isLoggable(JeusMessage_EJB3._2657_LEVEL))
			logger.logp(JeusMessage_EJB3._2657_LEVEL, "CMEntityContainer",
					"initializeDBInformation", JeusMessage_EJB3._2657);
	}

	/**
	 * Resolves each descriptor field name with beanClass.getField, so a non-public or misspelled
	 * field throws NoSuchFieldException. That failure, and any other Throwable here, is wrapped
	 * into a single ContainerException naming the module and bean.
	 */
	private void readEJBDBInfo() throws ContainerException {
		CMEntityBeanPair beanPair = (CMEntityBeanPair) deployD;
		try {
			dataSourceName = beanPair.getDataSourceName();
			tableName = beanPair.getTableName();

			ArrayList cmFieldList = beanPair.getCMFieldsForContainer();
			cmFields = new Field[cmFieldList.size()];
			int i;
			for (i = 0; i < cmFieldList.size(); i++) {
				cmFields[i] = beanClass.getField(((CMPField) cmFieldList.get(i)).getName());
			}

			ArrayList cmPkeyFieldList = beanPair.getCMPkeyFieldsForContainer();
			cmPkeyFields = new Field[cmPkeyFieldList.size()];
			for (i = 0; i < cmPkeyFieldList.size(); i++) {
				cmPkeyFields[i] = beanClass.getField(((CMPField) cmPkeyFieldList.get(i))
						.getName());
			}

			this.cmFieldTypeIDs = beanPair.getCMFieldTypeIDs();
			isPkeyField = beanPair.isPkeyField();
			// Key-class fields are needed only for compound keys; for a single-field key
			// pkeyClassFields stays null.
			if (!isPkeyField) {
				ArrayList pkeyClassFieldList = beanPair.getPkeyClassFieldListForContainer();
				pkeyClassFields = new Field[pkeyClassFieldList.size()];
				for (i = 0; i < pkeyClassFieldList.size(); i++)
					pkeyClassFields[i] = (Field) pkeyClassFieldList.get(i);
			}

			this.sharedReadOnlyCMRFielsRWs = beanPair
					.getSharedReadOnlyCMRFieldRWsForContainer();

			creatingTable = beanPair.getCreatingTable();
			deletingTable = beanPair.isDeletingTable();

			this.tableCreator = beanPair.getEJBTableCreatorForContainer();
			tableRemover = beanPair.getEJBTableRemoverForContainer();
			creator = beanPair.getEJBCreatorForContainer();
			loader = beanPair.getEJBLoaderForContainer();
			storer = beanPair.getEJBStorerForContainer();
			remover = beanPair.getEJBRemoverForContainer();
			// rMan was already assigned in initializeDBInformation before this method is called,
			// so the remover receives the configured relation manager.
			remover.setRelationManager(rMan);

			finder = beanPair.getEJBFinderForContainer();
			cacher = beanPair.getEJBCacherForContainer();
			tableChecker = beanPair.getEJBTableCheckerForContainer();

			// Only the cacher and the finder receive a back reference to this container here.
			cacher.setContainer(this);
			finder.setContainer(this);

		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2659, new String[] {
					moduleId, beanName });
		}

		if (logger.isLoggable(JeusMessage_EJB3._2660_LEVEL))
			logger.logp(JeusMessage_EJB3._2660_LEVEL, "CMEntityContainer", "readEJBDBInfo",
					JeusMessage_EJB3._2660);
	}

	/**
	 * engineType is inherited. In this class the value MULTIPLE_OBJECT selects the paths that keep
	 * the bean context on the request instead of on the EJB object.
	 */
	public int getEngineType() {
		return engineType;
	}

	public boolean isLocalIntfForManagement() {
		return isLocalIntfForManagement;
	}

	public int getCMPVersion() {
		return cmpVersion;
	}

	/**
	 * If InitCaching of the bean is set, all entities are loaded into the
	 * cache by the cacher before the home is exported.
	 *
	 * @throws ContainerException
	 */
	@Override
	protected void beforeExportHome() throws ContainerException {
		// Each entity the cacher returns is added to ejbObjects as an EJBEntityObjectImpl, so the
		// cacher must return only that type. Any failure, including a ClassCastException, aborts
		// the export with ContainerException.
		if (initCaching) {
			if (logger.isLoggable(JeusMessage_EJB3._2664_LEVEL))
				logger.logp(JeusMessage_EJB3._2664_LEVEL, "CMEntityContainer",
						"beforeExportHome", JeusMessage_EJB3._2664);

			try {
				Vector objects = getAllEntities();
				Enumeration e = objects.elements();
				while (e.hasMoreElements())
					ejbObjects.addElement((EJBEntityObjectImpl) e.nextElement());

				if (logger.isLoggable(JeusMessage_EJB3._2665_LEVEL))
					logger.logp(JeusMessage_EJB3._2665_LEVEL, "CMEntityContainer",
							"beforeExportHome", JeusMessage_EJB3._2665);
			} catch (Throwable ex) {
				throw new ContainerException(ex, JeusMessage_EJB3._2666, new String[] {
						moduleId, beanName });
			}
		}
	}

	@Override
	protected void afterGetEJBObjectImpl(EntityContextImpl ejbCon, EJBEntityObjectImpl ejbObj) {
		// For CMP 2 beans, the generated FieldAccessor is initialised with this container and with
		// the local object when a local interface exists, or null otherwise. CMP 1 beans need
		// nothing here.
		if (cmpVersion == 2) {
			EJBLocalObjectImpl obj = null;

			if (hasLocalIntf)
				obj = ejbObj.getEJBLocalObjectImpl();

			((FieldAccessor) ejbCon.ejbBean)._init(this, obj);
		}
	}

	@Override
	public EJBLocalObjectImpl getEJBLocalObjectStub() {
		EJBLocalObjectImpl localStub = super.getEJBLocalObjectStub();
		localStub.setContainer(this);

		return localStub;
	}

	/**
	 * First registration step after ejbCreate. It reads or generates the primary key from the bean
	 * and restores shared read-only relationship fields. It inserts the row at once unless the
	 * insert is delayed; in that case the key computed here, null for a database-generated key, is
	 * registered and the second overload inserts later. internalRegisterEJBBean runs outside the
	 * try, so its failures are not wrapped.
	 */
	public void registerEJBBean(RemoteRequest request) throws RemoteException, CreateException {
		Object pKey;
		try {
			EntityBean bean;

			// engine type 3 keeps the bean context on the request
			if (engineType != MULTIPLE_OBJECT) {
				bean = (EntityBean) request.ejbObject.getContext().ejbBean;
			} else {
				bean = (EntityBean) request.ejbContext.ejbBean;
			}

			// With a database-generated key this is null until cmEJBCreate returns the key it
			// reads back after the insert.
			pKey = getPrimaryKey(bean);

			if (this.sharedReadOnlyCMRFielsRWs != null) {
				for (int i = 0; i < sharedReadOnlyCMRFielsRWs.length; i++) {
					sharedReadOnlyCMRFielsRWs[i].restoreFromSharedCMPField(bean);
				}
			}

			// cmEJBCreate may replace pKey with the database-generated key, so its return value is
			// kept for registration.
			if (!isDelayDatabaseInsertUntilCommit && !isDelayDatabaseInsertUntilPostCreate) {
				pKey = cmEJBCreate(bean, request.tx, pKey);
			}

			if (logger.isLoggable(JeusMessage_EJB3._2669_LEVEL))
				logger.logp(JeusMessage_EJB3._2669_LEVEL, "CMEntityContainer",
						"registerEJBBean", JeusMessage_EJB3._2669);
		} catch (CreateException e) {
			// CreateException, including DuplicateKeyException from cmEJBCreate, is logged and
			// passed through unchanged; every other Throwable becomes ContainerException naming
			// the request.
			if (logger.isLoggable(JeusMessage_EJB3._2670_LEVEL))
				logger.log(JeusMessage_EJB3._2670_LEVEL, JeusMessage_EJB3._2670, request, e);
			throw e;
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2671, new String[] {
					moduleId, beanName, request.toString() });
		}
		internalRegisterEJBBean(request, pKey);
	}

	/**
	 * Second registration step, for delayed inserts. It finds the bean's context (in
	 * MULTIPLE_OBJECT mode, the context tied to tx) and inserts using the key stored there. With
	 * neither delay flag set it does nothing, because the first overload already inserted the row.
	 */
	public void registerEJBBean(EJBEntityObjectImpl ejbObj, Transaction tx)
			throws RemoteException, CreateException {
		try {
			EntityContextImpl context;
			if (engineType != MULTIPLE_OBJECT) {
				context = (EntityContextImpl) ejbObj.getContext();
			} else {
				context = ((EJBEntityMObjectImpl) ejbObj).checkContext(tx);
			}

			EntityBean bean = (EntityBean) context.ejbBean;
			Object pKey = context.getPrimaryKey();

			if (isDelayDatabaseInsertUntilCommit || isDelayDatabaseInsertUntilPostCreate) {
				cmEJBCreate(bean, tx, pKey);
			}
		} catch (CreateException e) {
			if (logger.isLoggable(JeusMessage_EJB3._2674_LEVEL))
				logger.log(JeusMessage_EJB3._2674_LEVEL, JeusMessage_EJB3._2674, ejbObj, e);
			throw e;
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2675, new String[] {
					moduleId, beanName, ejbObj.toString() });
		}
	}

	@Override
	protected void undeployPerContainer() {
		if (logger.isLoggable(JeusMessage_EJB3._2676_LEVEL))
			logger.logp(JeusMessage_EJB3._2676_LEVEL, "CMEntityContainer",
					"undeployPerContainer", JeusMessage_EJB3._2676);

		// Dropping the table at undeploy needs both the deleting-table and the creating-table
		// settings; with deleting set alone this throws JeusRuntimeException. deleteTable also
		// requires ENABLE_CONFIG_DELETE.
		if (deletingTable) {
			if (creatingTable == null) {
				throw new JeusRuntimeException(
						"Cannot delete table if the <creating-table> is not set");
			}
			deleteTable();
		}
	}

	@Override
	protected boolean isReentrantNotAvailable(RemoteRequest request, EJBEntityObjectImpl ejbObj) {
		// Relationship requests are never refused for re-entrance. Other requests are refused only
		// for a non-reentrant bean whose object, or context in the overload below, is already
		// invoking.
		boolean notAvail = !request.isForRelationship && !isReentrant && ejbObj.isInvoking();
		return notAvail;
	}

	@Override
	protected boolean isReentrantNotAvailable(RemoteRequest request, EntityContextImpl ejbCon) {
		boolean notAvail = !request.isForRelationship && !isReentrant && ejbCon.isInvoking();
		return notAvail;
	}

	@Override
	protected void setTxToObject(RemoteRequest request) throws RemoteException {
		// In single-object mode only a create sets the transaction on the EJB object. In
		// MULTIPLE_OBJECT mode every request except find gets a context bound to tx, stored on
		// request.ejbContext, which initCMFields and setContextStatus later read.
		if (engineType != MULTIPLE_OBJECT) {
			if (request.methodType == RemoteRequest.CREATE) {
				request.ejbObject.setTransaction(request.tx);
			}
		} else {
			if (request.methodType == RemoteRequest.FIND) {
				;
			} else {
				EJBEntityMObjectImpl ejbEntityMObject = (EJBEntityMObjectImpl) request.ejbObject;
				EJBContextImpl ejbContext = ejbEntityMObject.setContextWithTx(request.tx);
				request.ejbContext = ejbContext;
			}
		}
	}

	@Override
	protected void initCMFields(RemoteRequest request) throws Throwable {
		// Fields are reset only for create, so ejbCreate starts from default values rather than
		// whatever the instance held before.
		if (request.methodType == RemoteRequest.CREATE) {
			if (engineType != MULTIPLE_OBJECT) {
				initCMFields((EntityBean) request.ejbObject.getContext().ejbBean);
			} else {
				initCMFields((EntityBean) request.ejbContext.ejbBean);
			}
		}
	}

	/**
	 * CMP 2 delegates to the generated _initFields. CMP 1 resets each field reflectively:
	 * primitives to zero by their SQL type code, references to null. A primitive whose code is
	 * none of the eight handled, such as Types.FLOAT or NUMERIC, throws ContainerException, which
	 * the outer catch wraps again.
	 */
	private void initCMFields(EntityBean bean) throws RemoteException {
		try {
			if (cmpVersion == 2) {
				((FieldAccessor) bean)._initFields();
			} else {
				for (int i = 0; i < cmFields.length; i++) {
					Field f = cmFields[i];
					if (f.getType().isPrimitive()) {
						// reset primitive fields to their default values by SQL type id
						switch (cmFieldTypeIDs[i]) {
						case Types.BIT:
							f.setBoolean(bean, false);
							break;

						case Types.TINYINT:
							f.setByte(bean, (byte) 0);
							break;

						case Types.BIGINT:
							f.setLong(bean, 0);
							break;

						case Types.CHAR:
							f.setChar(bean, '\0');
							break;

						case Types.INTEGER:
							f.setInt(bean, 0);
							break;

						case Types.SMALLINT:
							f.setShort(bean, (short) 0);
							break;

						case Types.DOUBLE:
							f.setDouble(bean, 0.0);
							break;

						case Types.REAL:
							f.setFloat(bean, 0f);
							break;

						default:
							throw new ContainerException(JeusMessage_EJB3._2683, new String[] {
									moduleId, beanName, String.valueOf(cmFieldTypeIDs[i]) });
						}
					} else {
						f.set(bean, null);
					}
				}
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2684, new String[] {
					moduleId, beanName });
		}
	}

	@Override
	protected boolean handleObjectAfterInvokeHome(RemoteRequest request,
			EJBEntityObjectImpl ejbObj) {
		EJBContextImpl context = request.ejbContext;

		// Returns true only for find, and for a home method whose object was not removed. Create
		// returns false after marking the context READY; on success it also stamps the access time
		// and adds the object to ejbObjects, so a failed create is never added.
		switch (request.methodType) {
		case RemoteRequest.CREATE:
			if (context != null)
				context.setStatus(BeanState.READY);

			if (request.exception == null) {
				long currentTime = System.currentTimeMillis();
				ejbObj.setLastAccessTime(currentTime);
				if (engineType == MULTIPLE_OBJECT) {
					((EntityContextImpl) request.ejbContext).setLastAccessTime(currentTime);
				}
				ejbObjects.addElement(ejbObj);
			}
			break;

		case RemoteRequest.FIND:
			return true;

		case RemoteRequest.EJBHOME:
			if (context != null)
				context.setStatus(BeanState.READY);
			if (!request.ejbObject.isRemoved()) {
				restoreResources(request, false);
				return true;
			}
			break;

		default:
			if (logger.isLoggable(JeusMessage_EJB3._2694_LEVEL))
				logger.logp(JeusMessage_EJB3._2694_LEVEL, "CMEntityContainer",
						"handleObjectAfterInvokeHome", JeusMessage_EJB3._2694, String
								.valueOf(request.methodType));
			break;
		}

		return false;
	}

	/**
	 * Runs the finder query for request.method over a connection chosen by the request's
	 * transaction. An EJBResultSet result takes over the connection. Any other result, or a
	 * failure that leaves objectImpls null, closes the connection here.
	 */
	public Object findEntities(RemoteRequest request, Object[] args, boolean isLocal,
			boolean isLocalIntf) throws RemoteException, FinderException {
		Connection con = getConnection(request.tx);
		Object objectImpls = null;

		try {
			objectImpls = finder.find(con, request.method, args, isLocal, isLocalIntf, fetchSize);
		} catch (FinderException e) {
			if (logger.isLoggable(JeusMessage_EJB3._2697_LEVEL))
				logger.log(JeusMessage_EJB3._2697_LEVEL, JeusMessage_EJB3._2697, request.method,
						e);
			throw e;
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2698, new String[] { moduleId,
					beanName, request.method });
		} finally {
			// a result set still needs the connection, so it is left open
			if (objectImpls == null || !(objectImpls instanceof EJBResultSet))
				closeConnection(con);
		}

		return objectImpls;
	}

	/**
	 * Maps each key to an existing entry in ejbObjects (looked up by key and hash code) or to a
	 * newly built object. The result keeps input order and length, with null for each null key;
	 * keys [k1, null, k2] give three slots with the middle one null. isLocalIntf picks local or
	 * remote implementations.
	 */
	public Object[] findByPrimaryKeys(ArrayList pkeys, boolean isLocalIntf)
			throws ContainerException {
		try {
			long currentTime = System.currentTimeMillis();
			int listSize = pkeys.size();
			Object[] ejbObjs;

			if (isLocalIntf) {
				ejbObjs = new EJBLocalObjectImpl[listSize];
			} else {
				ejbObjs = new EJBObjectImpl[listSize];
			}

			for (int i = 0; i < listSize; i++) {
				Object pKey = pkeys.get(i);
				if (pKey != null) {
					EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) ejbObjects.get(pKey,
							EJBEntityObjectImpl.getHashCode(pKey));

					if (ejbObj == null) {
						ejbObj = getEJBObjectWithPkey(pKey);
						ejbObj.setLastAccessTime(currentTime);
						// The result uses the instance returned by checkedAddElement rather than
						// the one built just above.
						ejbObj = ejbObjects.checkedAddElement(ejbObj);
					}

					if (isLocalIntf)
						ejbObjs[i] = ejbObj.getEJBLocalObjectImpl();
					else
						ejbObjs[i] = ejbObj;
				} else {
					ejbObjs[i] = null;
				}
			}
			return ejbObjs;
		} catch (Throwable t) {
			throw new ContainerException(t, JeusMessage_EJB3._2703, new String[] { moduleId,
					beanName, String.valueOf(pkeys.size()) });
		}
	}

	@Override
	protected void processExceptionInClientTx(Throwable exception, RemoteRequest request) {
		// Inside a client transaction, any failure is reported as TransactionRolledbackException.
		// Its message is the localized text, followed by a colon and the original message when
		// there is one; the original exception is kept as detail. Every request type except find
		// destroys the instance.
		String errorMsg = exception.getMessage();
		if (errorMsg != null)
			errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7188) + ":"
					+ errorMsg;
		else
			errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7188);

		request.exception = new TransactionRolledbackException(errorMsg);
		((RemoteException) request.exception).detail = exception;

		if (request.methodType != RemoteRequest.FIND) {
			destroyInstance(((EJBEntityObjectImpl) request.ejbObject), request.tx);
		}
	}

	@Override
	protected void processExceptionInNullTx(Throwable exception, RemoteRequest request) {
		// Without a transaction, a RemoteException is passed on as it is; any other exception is
		// wrapped in a RemoteException with the same prefixed message. As above, requests other
		// than find destroy the instance.
		if (exception instanceof RemoteException)
			request.exception = (RemoteException) exception;
		else {
			String errorMsg = exception.getMessage();
			if (errorMsg != null)
				errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7188) + ":"
						+ errorMsg;
			else
				errorMsg = ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7188);
			request.exception = new RemoteException(errorMsg, exception);
		}

		if (request.methodType != RemoteRequest.FIND) {
			destroyInstance(((EJBEntityObjectImpl) request.ejbObject), request.tx);
		}
	}

	/**
	 * Completion is needed for an identified object invoked without a transaction.
	 */
	@Override
	protected boolean needCompletionForNullTransaction(RemoteRequest request) {
		// A null ejbObject short-circuits the check before the cast, so requests with no object
		// never need completion.
		return (request.tx == TMService.nullTransaction && request.ejbObject != null && ((EJBEntityObjectImpl) request.ejbObject)
				.isIdentified());
	}

	@Override
	protected boolean needToStoreForBeforeCompletion(EntityContextImpl ejbCon) {
		// CMP 2 beans are always stored at beforeCompletion; CMP 1 beans are stored only when
		// their context reports a modification.
		return (cmpVersion == 2 || ejbCon.isModified());
	}

	/**
	 * Creates the bean's table over a DDL connection.
	 */
	private void createTable() throws ContainerException {
		if (logger.isLoggable(JeusMessage_EJB3._2650_LEVEL))
			logger.logp(JeusMessage_EJB3._2650_LEVEL, "CMEntityContainer",
					"makePersistentLayer", JeusMessage_EJB3._2650, new Object[] { tableName,
							beanName });

		// The null transaction is associated with the thread before the DDL connection is taken,
		// as in deleteTable, checkTable and getAllEntities. Any failure becomes ContainerException
		// naming the table creator, and the connection is closed in every case.
		TMService.associateNullTransaction();
		Connection con = null;
		try {
			con = pLayer.getConnectionForDDL();
			tableCreator.createTable(con);

			if (logger.isLoggable(JeusMessage_EJB3._2707_LEVEL))
				logger.logp(JeusMessage_EJB3._2707_LEVEL, "CMEntityContainer", "createTable",
						JeusMessage_EJB3._2707);
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2708, new String[] { moduleId,
					beanName, tableCreator.toString() });
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * Accepts null and never throws: a close failure is only logged, so it cannot replace the
	 * exception from the caller's try block.
	 */
	private void closeConnection(Connection con) {
		try {
			if (con != null)
				con.close();
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_EJB3._2710_LEVEL))
				logger.logp(JeusMessage_EJB3._2710_LEVEL, "CMEntityContainer", "closeConnection",
						JeusMessage_EJB3._2710, con);
			if (logger.isLoggable(JeusMessage_EJB3._2780_LEVEL))
				logger.logp(JeusMessage_EJB3._2780_LEVEL, "CMEntityContainer", "closeConnection",
						JeusMessage_EJB3._2780, e);
		}
	}

	private void deleteTable() {
		if (logger.isLoggable(JeusMessage_EJB3._2711_LEVEL))
			logger.logp(JeusMessage_EJB3._2711_LEVEL, "CMEntityContainer", "deleteTable",
					JeusMessage_EJB3._2711);

		// Refuses before taking any connection. makePersistentLayer swallows this refusal in the
		// force-creating path, while undeploy lets it propagate.
		if (!JeusEJBProperties.ENABLE_CONFIG_DELETE) {
			throw new JeusRuntimeException(
					"Cannot delete table for forced-creating-table or undeploy, please turn on jeus.ejb.enable.configDeleteOption system property");
		}

		TMService.associateNullTransaction();
		// With no persistence layer nothing further happens. Removal errors are only logged, never
		// thrown.
		if (this.pLayer != null) {
			Connection con = null;
			try {
				con = pLayer.getConnectionForDDL();
				tableRemover.removeTable(con);
				if (logger.isLoggable(JeusMessage_EJB3._2712_LEVEL))
					logger.logp(JeusMessage_EJB3._2712_LEVEL, "CMEntityContainer", "deleteTable",
							JeusMessage_EJB3._2712);
			} catch (Throwable ex) {
				if (logger.isLoggable(JeusMessage_EJB3._2713_LEVEL))
					logger.logp(JeusMessage_EJB3._2713_LEVEL, "CMEntityContainer", "deleteTable",
							JeusMessage_EJB3._2713, ex);
			} finally {
				closeConnection(con);
			}
		}
	}

	private void checkTable() throws ContainerException {
		if (logger.isLoggable(JeusMessage_EJB3._2714_LEVEL))
			logger.logp(JeusMessage_EJB3._2714_LEVEL, "CMEntityContainer", "checkTable",
					JeusMessage_EJB3._2714);

		TMService.associateNullTransaction();
		Connection con = null;
		try {
			// Uses a connection taken with getConnection(false), plus the relation manager.
			// ContainerException from the checker passes through unchanged; any other Throwable is
			// wrapped with the bean id and table name.
			con = pLayer.getConnection(false);
			tableChecker.checkTable(con, rMan);
			if (logger.isLoggable(JeusMessage_EJB3._2715_LEVEL))
				logger.logp(JeusMessage_EJB3._2715_LEVEL, "CMEntityContainer", "checkTable",
						JeusMessage_EJB3._2715);
		} catch (ContainerException ex) {
			throw ex;
		} catch (Throwable ex) {
			throw new ContainerException(JeusMessage_EJB3._2719, new String[] { ejbId, tableName },
					ex);
		} finally {
			closeConnection(con);
		}
	}

	public Vector getAllEntities() throws ContainerException {
		// Reads every entity through the cacher, passing fetchSize. Connection failures and
		// caching failures get separate messages, and the connection is closed after caching.
		TMService.associateNullTransaction();
		Connection con;
		try {
			con = pLayer.getConnection(false);
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2721, new String[] { moduleId,
					beanName });
		}
		try {
			return cacher.cache(con, fetchSize);
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2723, new String[] { moduleId,
					beanName });
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * JeusRuntimeException is thrown when error occurs.
	 */
	public void cmEJBPostLoad(EntityBean bean) {
		// Takes the transaction currently on the thread rather than one passed in; the
		// two-argument overload below does the same for loader.postLoad with a loader index.
		Connection con;
		try {
			con = getConnection(txManager.getTransaction());
		} catch (Throwable e) {
			throw new JeusRuntimeException(JeusMessage_EJB3._2725, e);
		}
		try {
			loader.load(bean, con);
		} catch (Throwable ex) {
			throw new JeusRuntimeException(JeusMessage_EJB3._2726, ex);
		} finally {
			closeConnection(con);
		}
	}

	@Override
	protected Object cmEJBCreate(EntityBean bean, Transaction tx, Object pkey)
			throws ContainerException, CreateException {
		// Inserts the bean's row through the creator and returns the final key. With pre-insert
		// generation, getPrimaryKey must already have set the key, so null is an error here. With
		// database-generated keys, the key is read back after the insert and written into the
		// single key field; a compound key cannot take a generated key.
		if (logger.isLoggable(JeusMessage_EJB3._2728_LEVEL))
			logger.logp(JeusMessage_EJB3._2728_LEVEL, "CMEntityContainer", "cmEJBCreate",
					JeusMessage_EJB3._2728, new Object[] { pkey, bean, tx });

		if (pkey == null && isAutoPK && ejbKeyGenerator.isGenKeyBeforeInsert()) {
			throw new ContainerException(JeusMessage_EJB3._2729,
					new String[] { moduleId, beanName });
		}

		Connection con = getConnection(tx);

		try {
			creator.create(bean, con);

			// the key is generated by the database on insert
			if (isAutoPK && !ejbKeyGenerator.isGenKeyBeforeInsert()) {
				// Read on the same connection that did the insert, before finally closes it.
				pkey = ejbKeyGenerator.getKeyQuery(con);
				if (!isPkeyField) {
					throw new ContainerException(JeusMessage_EJB3._2730, new String[] {
							moduleId, beanName });
				}
				cmPkeyFields[0].set(bean, pkey);
			}
		} catch (Exception ex) {
			// On any failure the finder checks whether a row with pkey already exists; if one
			// does, DuplicateKeyException replaces ContainerException. For a database-generated
			// key, pkey may still be null at this point.
			if (finder.checkForPrimaryKeyExistence(pkey, con)) {
				throw new DuplicateKeyException(ErrorMsgManager.getLocalizedString(
						JeusMessage_EJB3._2731, pkey));
			}

			if (logger.isLoggable(JeusMessage_EJB3._2732_LEVEL))
				logger.logp(JeusMessage_EJB3._2732_LEVEL, "CMEntityContainer", "cmEJBCreate",
						JeusMessage_EJB3._2732, ex);

			throw new ContainerException(ex, JeusMessage_EJB3._2732, new String[] { moduleId,
					beanName, String.valueOf(pkey), bean.toString(), String.valueOf(tx) });
		} finally {
			closeConnection(con);
		}

		if (logger.isLoggable(JeusMessage_EJB3._2733_LEVEL))
			logger.logp(JeusMessage_EJB3._2733_LEVEL, "CMEntityContainer", "cmEJBCreate",
					JeusMessage_EJB3._2733);

		return pkey;
	}

	/**
	 * Single-field key: pre-insert generation takes the next key and writes it into the bean,
	 * database generation yields null for now, and otherwise the bean field is read. Compound key:
	 * a new pkeyClass instance, which needs an accessible no-arg constructor, gets cmPkeyFields[i]
	 * copied into pkeyClassFields[i]. Both arrays must therefore list the key fields in the same
	 * order.
	 */
	private Object getPrimaryKey(EntityBean bean) throws ContainerException {
		try {
			Object pkey;

			if (isPkeyField) {
				if (isAutoPK) {
					if (ejbKeyGenerator.isGenKeyBeforeInsert()) {
						pkey = ejbKeyGenerator.getNextKey();
						cmPkeyFields[0].set(bean, pkey);
					} else {
						pkey = null;
					}
				} else {
					pkey = cmPkeyFields[0].get(bean);
				}
			} else {
				pkey = pkeyClass.newInstance();

				for (int i = 0; i < pkeyClassFields.length; i++) {
					pkeyClassFields[i].set(pkey, cmPkeyFields[i].get(bean));
				}
			}

			return pkey;
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2738, new String[] { moduleId,
					beanName });
		}
	}

	/**
	 * A null tx or the shared null transaction gets getConnection(false); a real transaction gets
	 * getConnection(true). Every caller in this class closes the connection in a finally block,
	 * except findEntities when it hands the connection to a result set.
	 */
	private Connection getConnection(Transaction tx) throws ContainerException {
		try {
			Connection con;
			if (tx == null || tx == TMService.nullTransaction) {
				if (logger.isLoggable(JeusMessage_EJB3._2778_LEVEL))
					logger.log(JeusMessage_EJB3._2778_LEVEL, JeusMessage_EJB3._2778);
				con = pLayer.getConnection(false);
			} else {
				if (logger.isLoggable(JeusMessage_EJB3._2779_LEVEL))
					logger.log(JeusMessage_EJB3._2779_LEVEL, JeusMessage_EJB3._2779, tx);

				con = pLayer.getConnection(true);
			}

			return con;
		} catch (Throwable e) {
			throw new ContainerException(e, JeusMessage_EJB3._2741, new String[] { moduleId,
					beanName, tx == null ? "null" : tx.toString() });
		}
	}

	@Override
	protected void cmEJBRemove(EntityBean bean, Transaction tx) throws ContainerException {
		// The remover receives the transaction as well as the connection. ContainerException is
		// logged and rethrown; other failures are wrapped.
		Connection con = getConnection(tx);
		try {
			remover.remove(bean, con, tx);
		} catch (ContainerException e) {
			if (logger.isLoggable(JeusMessage_EJB3._2744_LEVEL))
				logger.log(JeusMessage_EJB3._2744_LEVEL, JeusMessage_EJB3._2744, bean, e);
			throw e;
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2745, new String[] { moduleId,
					beanName });
		} finally {
			closeConnection(con);
		}
	}

	@Override
	protected void cmEJBLoad(EntityBean bean, Transaction tx) throws ContainerException {
		Connection con;
		// CMP 1 loads through a connection for tx; CMP 2 passes a null connection, which
		// closeConnection accepts. Loader exceptions propagate without wrapping.
		if (cmpVersion != 2) {
			con = getConnection(tx);
		} else {
			con = null;
		}

		try {
			loader.load(bean, con, 0);
		} finally {
			closeConnection(con);
		}
	}

	@Override
	public void cmEJBPostLoad(EntityBean bean, int loaderIdx) {
		Connection con;
		try {
			con = getConnection(txManager.getTransaction());
		} catch (Throwable e) {
			throw new JeusRuntimeException(JeusMessage_EJB3._2750, e);
		}
		try {
			loader.postLoad(bean, con, loaderIdx);
		} catch (Throwable ex) {
			String beanString = bean.toString();
			if (logger.isLoggable(JeusMessage_EJB3._2751_LEVEL))
				logger.log(JeusMessage_EJB3._2751_LEVEL, JeusMessage_EJB3._2751, beanString, ex);
			throw new JeusRuntimeException(JeusMessage_EJB3._2751, beanString, ex);
		} finally {
			closeConnection(con);
		}
	}

	@Override
	protected void cmEJBStore(EntityBean bean, Transaction tx) throws ContainerException {
		// Storer exceptions propagate without wrapping, and the connection is closed in any case.
		Connection con = getConnection(tx);
		try {
			storer.store(bean, con);
		} finally {
			closeConnection(con);
		}
	}

	@Override
	protected void cmEJBActivate(EntityBean bean, Object pkey) throws ContainerException {
		try {
			if (isPkeyField) {
				cmPkeyFields[0].set(bean, pkey);
			} else {
				for (int i = 0; i < cmPkeyFields.length; i++)
					cmPkeyFields[i].set(bean, pkeyClassFields[i].get(pkey));
			}
		} catch (Throwable ex) {
			throw new ContainerException(ex, JeusMessage_EJB3._2756, new String[] { moduleId,
					beanName, pkey.toString() });
		}
	}

	@Override
	protected void setContextStatus(RemoteRequest request) {
		// Marks the context with the lifecycle phase of the call for create, home method and
		// remove; other request types keep their status. For these three types request.ejbContext
		// must be non-null, as set by setContextToRequest or setTxToObject.
		switch (request.methodType) {
		case RemoteRequest.CREATE:
			request.ejbContext.setStatus(BeanState.POST_CONSTRUCT);
			break;

		case RemoteRequest.EJBHOME:
			request.ejbContext.setStatus(BeanState.EJB_HOME);
			break;

		case RemoteRequest.REMOVE:
			request.ejbContext.setStatus(BeanState.PRE_DESTROY);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs a select method as a non-local, remote-interface find under the thread's transaction,
	 * or the null transaction when there is none. With isIncludeUpdate and a real transaction,
	 * which must be a TransactionImpl, pending updates are flushed first. FinderException passes
	 * through; other exceptions become EJBException.
	 */
	public Object cmEJBSelect(String methodName, Object[] args, boolean isIncludeUpdate)
			throws EJBException, FinderException {
		try {
			RemoteRequest request = new RemoteRequest();
			request.method = methodName;
			request.tx = txManager.getTransaction();

			if (request.tx == null) {
				request.tx = TMService.nullTransaction;
			} else if (isIncludeUpdate) {
				((TransactionImpl) request.tx).flush();
			}

			return findEntities(request, args, false, false);
		} catch (FinderException e) {
			if (logger.isLoggable(JeusMessage_EJB3._2762_LEVEL))
				logger.logp(JeusMessage_EJB3._2762_LEVEL, "CMEntityContainer", "cmEJBSelect",
						JeusMessage_EJB3._2762, methodName, e);
			throw e;
		} catch (Exception t) {
			throw new EJBException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB3._2763,
					methodName), t);
		}
	}

	@Override
	public void flush(EJBObject ejbObject, Transaction tx) {
		// Runs beforeCompletion for this object with its third argument set to true, then clears
		// the committing flag even if that call throws.
		try {
			beforeCompletion(ejbObject, tx, true);
		} finally {
			((EJBEntityObjectImpl) ejbObject).setCommitting(false);
		}
	}

	public Collection findWithInstantQL(String ejbQL, boolean isLocal, boolean isLocalIntf)
			throws FinderException {
		// The query string goes straight to the dynamic finder; without one configured,
		// FinderException is thrown instead.
		if (dynFinder == null) {
			throw new FinderException(ErrorMsgManager
					.getLocalizedString(JeusMessage_EJB3._2764));
		} else {
			return dynFinder.find(ejbQL, isLocal, isLocalIntf);
		}
	}

	@Override
	protected void setContextToRequest(RemoteRequest request) {
		// Only single-object mode sets the context here, and not for find; MULTIPLE_OBJECT mode
		// gets its context from setTxToObject.
		if (engineType != MULTIPLE_OBJECT) {
			if (request.methodType != RemoteRequest.FIND) {
				EntityContextImpl ejbCon = (EntityContextImpl) request.ejbObject.checkContext();
				request.ejbContext = ejbCon;
			}
		}
	}
}
