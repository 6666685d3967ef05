package jeus.xml.binding.ejbHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.ejb.container.RelationManager;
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
import jeus.ejb.util.MethodConvertor;
import jeus.util.StringUtil;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.j2ee.CmpFieldType;
import jeus.xml.binding.j2ee.CmpVersionType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.FullyQualifiedClassType;
import jeus.xml.binding.j2ee.JavaIdentifierType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.ObjectFactory;
import jeus.xml.binding.j2ee.QueryMethodType;
import jeus.xml.binding.j2ee.QueryType;
import jeus.xml.binding.j2ee.ResultTypeMappingType;
import jeus.xml.binding.jeusDD.CmFieldType;
import jeus.xml.binding.jeusDD.CmPersistenceOptimizeType;
import jeus.xml.binding.jeusDD.CreatingTableType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.SchemaInfoType;
import jeus.xml.binding.jeusDD.SubengineTypeType;

/**
 * This class provides methods related with CMP entity bean for internal engine and subengine.<br>
 * It extends <code>jeus.xml.binding.ejbHelper.EntityBeanPair</code> and
 * stores attribute values defined in DD files as well as objects set for the container.
 */
public class CMEntityBeanPair extends EntityBeanPair {
	SchemaInfoType schemaInfo;

	private int[] cmFieldTypeIDs;
	private ArrayList pkeyClassFields;
	private RelationManager rMan;
	private EJBDynamicFinder dynamicFinder;
	private ArrayList cmFields;
	private ArrayList cmPkeyFields;
	private ArrayList findSQLs;
	private CMRFieldRW[] sharedReadOnlyCMRFieldRWs;
	private EJBTableCreator tableCreator;
	private EJBTableRemover tableRemover;
	private EJBCreator ejbCreator;
	private EJBLoader ejbLoader;
	private EJBStorer ejbStorer;
	private EJBRemover ejbRemover;
	private EJBFinder ejbFinder;
	private EJBCacher ejbCacher;
	private EJBTableChecker ejbTableChecker;
	private EJBKeyGenerator ejbKeyGenerator;

	private CmPersistenceOptimizeType cmPersistenceOptimize;
	private String databaseInsertDelay;
	private ArrayList findMethodPair;
	private String ejbOriginalClassName;

	/**
	 * Creates a BeanPair that provides methods related with CMP entity bean for internal engine and subengine.
	 * 
	 * @param ejbName name of the ejb
	 * @param entityBean value of EntityBeanType instance in performing unmarshalling to ejb-jar file
	 * @param jeusBean value of JeusBeanType instance in performing unmarshalling to vendor ejb-jar file
	 * @param modulePair object that contains ejb module
	 * @throws JAXBException
	 * @throws EJBDescriptorValidationException upon validation error
	 */
	public CMEntityBeanPair(String ejbName, EntityBeanType entityBean, JeusBeanType jeusBean, ModulePair modulePair) throws JAXBException, EJBDescriptorValidationException {
		super(ejbName, entityBean, jeusBean, modulePair);
		// The list is built once here, so later edits to the descriptors' query or find-method
		// entries do not reach getFindMethods or getFindSQL.
		findMethodPair = FindMethodPair.createFindMethodPairList(entityBean, jeusBean);
		schemaInfo = jeusBean.getSchemaInfo();
		cmPersistenceOptimize = jeusBean.getCmPersistenceOptimize();
		// The insert delay is read once and cached as its string value, so it must be present in
		// the vendor descriptor when this pair is constructed.
		databaseInsertDelay = jeusBean.getDatabaseInsertDelay().value();
	}

	/**
	 * Judges whether the bean is a container-managed entity bean.
	 * 
	 * @return always <code>TRUE</code>
	 */
	public boolean isConManagedEntityBean() {
		return true;
	}

	/**
	 * Judges whether <code>AutoKeyGenerator</code> is defined.
	 * 
	 * @return TRUE if <code>AutoKeyGenerator</code> is defined.
	 */
	public boolean isAutoKeyGenerator() {
		if (schemaInfo.getAutoKeyGenerator() != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds the specified value of CMP field to be included in the bean in ejb-jar file.
	 * 
	 * @param fieldName name of the field to add
	 * @throws JAXBException
	 */
	public void addCMPField(String fieldName) throws JAXBException {
		ObjectFactory ejbJarObjectFactory = ObjectFactoryHelper.getJ2EEObjectFactory();
		CmpFieldType cmpField = ejbJarObjectFactory.createCmpFieldType();
		JavaIdentifierType cmpFieldIdentifier = ejbJarObjectFactory.createJavaIdentifierType();
		cmpFieldIdentifier.setValue(fieldName);
		cmpField.setFieldName(cmpFieldIdentifier);
		jarBean.getCmpField().add(cmpField);
	}

	/**
	 * Returns the CMP version included in ejb-jar file.
	 * 
	 * @return CMP version which is 1 or 2
	 */
	public int getCMPVersion() {
		CmpVersionType versionType = jarBean.getCmpVersion();
		if (versionType != null) {
			// Only the exact text "2.x" counts as version 2; any other declared value, including a
			// differently written variant, yields 1.
			return (versionType.getValue().equals("2.x") ? 2 : 1);
		} else {
			//default
			return 2;
		}

	}

	/**
	 * Sets the specified field as the primary key field in ejb-jar file.
	 * 
	 * @param fieldName name of the primary key field to set
	 * @throws JAXBException
	 */
	public void setPrimaryKeyField(String fieldName) throws JAXBException {
		ObjectFactory ejbJarObjectFactory = ObjectFactoryHelper.getJ2EEObjectFactory();
		jeus.xml.binding.j2ee.String string = ejbJarObjectFactory.createString();
		string.setValue(fieldName);
		jarBean.setPrimkeyField(string);
	}


	/**
	 * Returns a list of field information objects related with the primary key set on bean to deploy.<br>
	 * Each object in the list is one of <code>jeus.xml.binding.jeusDD.CmFieldType</code> set in DD files.
	 * 
	 * @return a list of field information related with the primary key
	 */
	public List<CmFieldType> getCMPkeyFields() {
		return schemaInfo.getPrimKeyField();
	}

	/**
	 * Judges whether a primary key field of bean is set in ejb-jar file.
	 * 
	 * @return whether a primary key field of bean is set in ejb-jar file
	 */
	public boolean isPkeyField() {

		if (jarBean.getPrimkeyField() != null)
			return true;
		
		return false;
	}

	/**
	 * Adds a primary key field to the schema-info in DD file.
	 * 
	 * @param name name of primary key field to add
	 * @throws JAXBException
	 */
	public void addCMPkeyField(String name) throws JAXBException {
		jeus.xml.binding.jeusDD.ObjectFactory objFactory = ObjectFactoryHelper.getJeusDDObjectFactory();

		CmFieldType cmFieldType = objFactory.createCmFieldType();
		cmFieldType.setField(name);
		// This appends without checking for duplicates, so adding the same name twice leaves two
		// key entries.
		List pkeyList = schemaInfo.getPrimKeyField();
		pkeyList.add(cmFieldType);
	}

	/**
	 * Returns information of find method for bean.
	 * 
	 * @return list of find methods for bean
	 */
	public List getFindMethods() {

		return findMethodPair;
	}

	/**
	 * Returns the cm-field information defined in <code>schema-info</code> in DD file.
	 * 
	 * @return a list of field information, a list of <code>CmFieldType</code>
	 */
	public List getCMFields() {
		return schemaInfo.getCmField();
	}

	/**
	 * Returns all CMP fields defined in ejb-jar file.
	 * 
	 * @return a list of all CMP fields defined in ejb-jar file
	 */
	public List getCMFieldsInJar() {
		return jarBean.getCmpField();
	}

	/**
	 * Returns whether the primary key is set for bean.
	 * 
	 * @param fieldName name of field to check for primary key
	 * @return whether field is the primary key
	 */
	public boolean isSetAsPkeyField(String fieldName) {
		// An ejb-jar prim-key-field takes precedence: if one is set, the schema-info primary key
		// list is never consulted, even when it names other fields.
		jeus.xml.binding.j2ee.String primField = jarBean.getPrimkeyField();
		if (primField != null) {
			// The match is case-sensitive and compares against the single declared field only.
			boolean pkey = primField.getValue().equals(fieldName);
			return pkey;
		} else {
			// With no prim-key-field in the ejb-jar, the bean may have a compound key described by
			// the schema-info list; an empty list means no field is a key.
			List pkeyFields = schemaInfo.getPrimKeyField();
			for (int i = 0; i < pkeyFields.size(); i++) {
				CmFieldType cmFieldType = (CmFieldType) pkeyFields.get(i);
				if (cmFieldType.getField().equals(fieldName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns information of vendor about table of database.<br>
	 * The information is defined <code>schema-info</code> in DD file for container.
	 * 
	 * @return information of vendor about database table
	 */
	public String getDBVendor() {
		String value = schemaInfo.getDbVendor().value();
		return value;
	}


	/**
	 * Returns name of table including bean in the database.<br>
	 * The table name is defined <code>schema-info</code> in DD file for container.
	 * 
	 * @return a name of table including bean data
	 */
	public String getTableName() {
		return schemaInfo.getTableName();
	}

	public CreatingTableType getCreatingTable() {
		return schemaInfo.getCreatingTable();
	}

	public boolean isCreatingTable() {
		return schemaInfo.isSetCreatingTable();
	}

	public boolean isDeletingTable() {
		return schemaInfo.getDeletingTable();
	}

	/**
	 * Sets list of fields which are primary key for bean.<br>
	 * The primary key fields in <code>schema-info</code> of the DD file for container
	 * are replaced by the given ordered list.
	 * 
	 * @param orderedCMPkeyFields a list of field information, a list of <code>CmFieldType</code>,
	 * 		related with primary keys in order
	 */
	public void setPrimaryKeyFields(ArrayList<CmFieldType> orderedCMPkeyFields ) {
		List<CmFieldType> pkeyFields = schemaInfo.getPrimKeyField();
		// The list is cleared and refilled in place, so holders of the list returned by
		// getCMPkeyFields see the new order; passing that same list as the argument would empty
		// it.
		pkeyFields.clear();
		pkeyFields.addAll(orderedCMPkeyFields);
	}

	/**
	 * Sets type information of fields of bean.
	 * 
	 * @param jdbcTypesForFields JDBC type ids of the fields
	 * 
	 * @see #getCMFieldTypeIDs()
	 */
	public void setCMFieldTypeIDs(int[] jdbcTypesForFields) {
		cmFieldTypeIDs = jdbcTypesForFields;
	}

	/**
	 * Sets table name for bean.
	 * 
	 * @param tableName table name to set
	 * 
	 * @see #getTableName()
	 */
	public void setTableName(String tableName) {
		schemaInfo.setTableName(tableName);
	}

	public void setPkeyClassFieldListForContainer(ArrayList pkeyClassFields) {
		this.pkeyClassFields = pkeyClassFields;
	}

	public ArrayList getPkeyClassFieldListForContainer() {
		return pkeyClassFields;
	}

	/**
	 * Returns the name of module having ejb-bean.
	 * 
	 * @return a name of a module having ejb-bean
	 */
	public String getModuleName() {
		return moduleName;
	}

	public void setRelationManager(RelationManager mgr) {
		rMan = mgr;
	}


	/**
	 * Returns whether <tt>InstantQL</tt> is enabled for bean.
	 * 
	 * @return whether <tt>InstantQL</tt> is used for bean
	 */
	public boolean isEnableInstantQL() {
		return jeusBean.getEnableInstantQl();
	}

	public void setEJBDynamicFinder(EJBDynamicFinder finder) {
		dynamicFinder = finder;
	}


	/**
	 * Returns a name of DataSource to create/check/remove table for bean.
	 * 
	 * @return a name of DataSource to create/check/remove table for bean
	 */
	public String getDataSourceName() {
		return schemaInfo.getDataSourceName();
	}


	/**
	 * Returns the name of identifier creation type defined <code>SchemaInfo</code> in DD files for container.
	 * 
	 * @return type name of identifier
	 */
	public String getGenKeyType() {
		// The four key generator getters assume isAutoKeyGenerator() is true; without an
		// auto-key-generator element they fail on the null element.
		return schemaInfo.getAutoKeyGenerator().getGeneratorType().value();
	}


	/**
	 * Returns the name of identifier defined in <code>SchemaInfo</code> in DD file for container.
	 * 
	 * @return the name of identifier
	 */
	public String getKeyGeneratorName() {
		return schemaInfo.getAutoKeyGenerator().getGeneratorName();
	}


	/**
	 * Returns cache size of identifiers defined in <code>SchemaInfo</code> in DD file for container.
	 * 
	 * @return cache size of identifiers
	 */
	public int getCacheSize() {
		return schemaInfo.getAutoKeyGenerator().getKeyCacheSize();
	}

	/**
	 * Returns the name of a column used to create identifier in the database.
	 * 
	 * @return a name of the key column of database
	 */
	public String getSequenceColumn() {
		return schemaInfo.getAutoKeyGenerator().getSequenceColumn();
	}


	/**
	 * Judges whether a component is the sub-engine of write locking.<br>
	 * Returns <code>TRUE</code> in case of write locking, and otherwise returns <code>FALSE</code>.
	 * 
	 * @return whether it is the sub-engine of write locking
	 */
	public boolean isWriteLockingNeeded() {
		// Write-locking and write-locking-find are distinct subengine types, so a bean with
		// write-locking-find returns false here and true only from isWriteLockingFindNeeded.
		if (cmPersistenceOptimize.getSubengineType().equals(SubengineTypeType.WRITE_LOCKING))
			return true;
		else
			return false;
	}


	/**
	 * Judges whether it is the sub-engine of write locking find.<br>
	 * Returns <code>TRUE</code> in case of write locking find, and otherwise returns <code>FALSE</code>.
	 * 
	 * @return whether it is the sub-engine of write locking find
	 */
	public boolean isWriteLockingFindNeeded() {
		return (cmPersistenceOptimize.getSubengineType().equals(SubengineTypeType.WRITE_LOCKING_FIND));
	}

	/**
	 * Returns SQL statement from given method.
	 * Used for container.
	 * 
	 * @param m method
	 * @return SQL statement to be used, or null if none is defined
	 * @throws EJBDescriptorValidationException
	 */
	public String getFindSQL(Method m) throws EJBDescriptorValidationException {

		// Find methods are matched by the parameter token of the reflected method, so the stored
		// method strings must use the same encoding as MethodConvertor produces.
		String methodSignature = MethodConvertor.getMethodParamToken(m);

		for (int i = 0; i < findMethodPair.size(); i++) {
			FindMethodPair findMethodType = (FindMethodPair) findMethodPair.get(i);
			// The first matching entry wins; a duplicate entry for the same signature is never
			// reached.
			if (findMethodType.getMethod().equals(methodSignature))
				return findMethodType.getSql();
		}
		return null;
	}

	/**
	 * Returns true only when the matching query declares the "Remote" result type mapping; an
	 * absent mapping counts as local. A method with no query entry raises an exception rather than
	 * returning false.
	 */
	public boolean isEJBQLReturnTypeRemote(Method m) throws EJBDescriptorValidationException {

		List queries = jarBean.getQuery();
		for (int i = 0; i < queries.size(); i++) {
			QueryType queryType = (QueryType) queries.get(i);
			// Queries are scanned in descriptor order and the first whose method name and
			// parameter types both match decides the result.
			if (matchMethod(queryType.getQueryMethod(), m)) {
				ResultTypeMappingType mappingType = queryType.getResultTypeMapping();
				return mappingType != null && mappingType.getValue().equals("Remote");
			}
		}
		throw new EJBDescriptorValidationException("no such method");
	}

	/**
	 * Overloads are told apart by comparing each parameter type, in order, with the type name
	 * written in the descriptor.
	 */
	private boolean matchMethod(QueryMethodType queryMethod, Method m) {
		if (!queryMethod.getMethodName().getValue().equals(m.getName()))
			return false;

		List paramList = queryMethod.getMethodParams().getMethodParam();
		Class[] paramClasses = m.getParameterTypes();
		// A count check comes first so the loop below never indexes past either parameter list.
		if (paramClasses.length != paramList.size())
			return false;

		for (int i = 0; i < paramList.size(); i++) {
			JavaTypeType paramValueType = (JavaTypeType) paramList.get(i);
			if (!paramValueType.getValue().equals(MethodConvertor.translateToParamType(paramClasses[i])))
				return false;
		}

		return true;
	}

	/**
	 * Returns a list of fields information of bean for container.
	 * 
	 * @return a list of field information including bean
	 * @see #setCMFieldsForContainer(ArrayList)
	 */
	public ArrayList getCMFieldsForContainer() {
		return this.cmFields;
	}


	/**
	 * Returns a list of primary key fields of bean for container.
	 * 
	 * @return a list of primary key fields of bean
	 */
	public ArrayList getCMPkeyFieldsForContainer() {
		return cmPkeyFields;
	}

	/**
	 * Returns a list of SQL information of find methods for container.
	 * 
	 * @return a list of SQL information including find method
	 */
	public ArrayList getFindSQLsForContainer() {
		return findSQLs;
	}


	/**
	 * Returns all read-only CMR fields of bean, an array of <code>jeus.ejb.schema.CMRFieldRW</code>,
	 * to share among ejb subengines.
	 * 
	 * @return an array of all shared CMR fields
	 */
	public CMRFieldRW[] getSharedReadOnlyCMRFieldRWsForContainer() {
		return sharedReadOnlyCMRFieldRWs;
	}


	/**
	 * Returns instance of <code>EJBTableCreator</code> used to create table including bean.
	 * 
	 * @return instance of table creating class
	 */
	public EJBTableCreator getEJBTableCreatorForContainer() {
		return this.tableCreator;
	}


	/**
	 * Returns instance of <code>EJBTableRemover</code> used to remove table including bean.
	 * 
	 * @return instance of table removing class
	 */
	public EJBTableRemover getEJBTableRemoverForContainer() {
		return this.tableRemover;
	}


	/**
	 * Returns instance of <code>EJBCreator</code> set for the container.
	 * 
	 * @return instance of creating class
	 */
	public EJBCreator getEJBCreatorForContainer() {
		return this.ejbCreator;
	}


	/**
	 * Returns instance of <code>EJBLoader</code> set for the container.
	 * 
	 * @return instance of loading class
	 */
	public EJBLoader getEJBLoaderForContainer() {
		return this.ejbLoader;
	}


	/**
	 * Returns instance of <code>EJBStorer</code> set for the container.
	 * 
	 * @return instance of storing class
	 */
	public EJBStorer getEJBStorerForContainer() {
		return this.ejbStorer;
	}


	/**
	 * Returns instance of <code>EJBRemover</code> set for the container.
	 * 
	 * @return instance of removing class
	 */
	public EJBRemover getEJBRemoverForContainer() {
		return this.ejbRemover;
	}


	/**
	 * Returns instance of <code>EJBFinder</code> set for the container.
	 * 
	 * @return instance of finding class
	 */
	public EJBFinder getEJBFinderForContainer() {
		return this.ejbFinder;
	}


	/**
	 * Returns instance of <code>EJBCacher</code> used for caching of bean.
	 * 
	 * @return instance of caching class
	 */
	public EJBCacher getEJBCacherForContainer() {
		return this.ejbCacher;
	}


	/**
	 * Returns instance of <code>EJBTableChecker</code> used to check table including bean.
	 * 
	 * @return instance of table checking class
	 */
	public EJBTableChecker getEJBTableCheckerForContainer() {
		return this.ejbTableChecker;
	}


	/**
	 * Returns instance of <code>EJBKeyGenerator</code> used to generate primary key for bean.
	 * 
	 * @return instance of key generating class
	 */
	public EJBKeyGenerator getEJBKeyGeneratorForContainer() {
		return this.ejbKeyGenerator;
	}


	/**
	 * Sets a list of fields information of bean for container.
	 * 
	 * @param cmFields a list of field information including bean
	 * @see #getCMFieldsForContainer()
	 */
	public void setCMFieldsForContainer(ArrayList cmFields) {
		this.cmFields = cmFields;
	}


	/**
	 * Sets a list of primary key fields of bean for container.
	 * 
	 * @param cmPkeyFields a list of primary key fields of bean
	 */
	public void setCMPkeyFieldsForContainer(ArrayList cmPkeyFields) {
		this.cmPkeyFields = cmPkeyFields;
	}


	/**
	 * Sets a list of SQL information of find methods for container.
	 *
	 * @param findSQLs a list of SQL information including find method
	 */
	public void setFindSQLsForContainer(ArrayList findSQLs) {
		this.findSQLs = findSQLs;
	}


	/**
	 * Sets all read-only CMR fields of bean, an array of <code>jeus.ejb.schema.CMRFieldRW</code>,
	 * to share among ejb subengines.
	 *
	 * @param sharedReadOnlyCMRFieldRWs an array of CMR fields to share
	 */
	public void setSharedReadOnlyCMRFieldRWsForContainer(CMRFieldRW[] sharedReadOnlyCMRFieldRWs) {
		this.sharedReadOnlyCMRFieldRWs = sharedReadOnlyCMRFieldRWs;
	}


	/**
	 * Sets instance of <code>EJBTableCreator</code> used to create table including bean.
	 */
	public void setEJBTableCreatorForContainer(EJBTableCreator tableCreator) {
		this.tableCreator = tableCreator;
	}


	/**
	 * Sets instance of <code>EJBTableRemover</code> used to remove table including bean.
	 * @param tableRemover
	 */
	public void setEJBTableRemoverForContainer(EJBTableRemover tableRemover) {
		this.tableRemover = tableRemover;
	}


	/**
	 * Sets instance of <code>EJBCreator</code> for the container.
	 * @param ejbCreator
	 */
	public void setEJBCreatorForContainer(EJBCreator ejbCreator) {
		this.ejbCreator = ejbCreator;
	}


	/**
	 * Sets instance of <code>EJBLoader</code> for the container.
	 * @param ejbLoader
	 */
	public void setEJBLoaderForContainer(EJBLoader ejbLoader) {
		this.ejbLoader = ejbLoader;
	}


	/**
	 * Sets instance of <code>EJBStorer</code> for the container.
	 * @param ejbStorer
	 */
	public void setEJBStorerForContainer(EJBStorer ejbStorer) {
		this.ejbStorer = ejbStorer;
	}


	/**
	 * Sets instance of <code>EJBRemover</code> for the container.
	 * @param ejbRemover
	 */
	public void setEJBRemoverForContainer(EJBRemover ejbRemover) {
		this.ejbRemover = ejbRemover;
	}


	/**
	 * Sets instance of <code>EJBFinder</code> for the container.
	 * @param ejbFinder
	 */
	public void setEJBFinderForContainer(EJBFinder ejbFinder) {
		this.ejbFinder = ejbFinder;
	}


	/**
	 * Sets instance of <code>EJBCacher</code> used for caching of bean.
	 * @param ejbCacher
	 */
	public void setEJBCacherForContainer(EJBCacher ejbCacher) {
		this.ejbCacher = ejbCacher;
	}


	/**
	 * Sets instance of <code>EJBTableChecker</code> used to check table including bean.
	 * @param ejbTableChecker
	 */
	public void setEJBTableCheckerForContainer(EJBTableChecker ejbTableChecker) {
		this.ejbTableChecker = ejbTableChecker;
	}


	/**
	 * Sets instance of <code> EJBKeyGenerator </code> used to generate primary key for bean.
	 *
	 * @param ejbKeyGenerator
	 */
	public void setEJBKeyGeneratorForContainer(EJBKeyGenerator ejbKeyGenerator) {
		this.ejbKeyGenerator = ejbKeyGenerator;
	}


	/**
	 * Returns the abstract schema name defined in ejb-jar file.
	 *
	 * @return name of schema defined in ejb-jar file
	 */
	public String getSchemaName() {
		return jarBean.getAbstractSchemaName().getValue();
	}

	/**
	 * Returns the database insert delay value defined in DD file.
	 *
	 * @return database insert delay
	 */
	public String getDelayDatabaseInsertUntil() {

		return databaseInsertDelay;
	}

	/**
	 * Always returns null.
	 */
	public ArrayList getIncludeUpdate() {
		// The pair holds no per-field update list; callers fall back on getDefaultIncludeUpdate.
		return null;
	}

	/**
	 * Returns the value of <code>init-caching</code> defined in DD file.
	 *
	 * @return the value of <code>init-caching</code>
	 */
	public boolean isInitCaching() {
		return cmPersistenceOptimize.getInitCaching();
	}


	/**
	 * Returns the fetch size defined in DD file.
	 *
	 * @return <tt>fetch size</tt>
	 */
	public int getFetchSize() {
		return cmPersistenceOptimize.getFetchSize();
	}


	/** Returns instance of <code>jeus.ejb.container.RelationManager</code>. */
	public RelationManager getRelationManager() {
		return rMan;
	}


	/** Returns instance of <code>jeus.ejb.schema.cmp20.EJBDynamicFinder</code>. */
	public EJBDynamicFinder getEJBDynamicFinder() {
		return dynamicFinder;
	}

	/**
	 * Returns sub-engine type defined in DD file.
	 *
	 * @return the value of sub-engine type
	 */
	public String getSubEngineType() {
		return cmPersistenceOptimize.getSubengineType().value();
	}


	/**
	 * Gets CmFieldType object in DD.<br>
	 *
	 * If a "cm-field" for the given name does not exist, it is added automatically.
	 *
	 * @param fieldName name of the field
	 * @return <code>jeus.xml.binding.jeusDD.CmFieldType</code> object
	 */
	public CmFieldType getCMFieldInDD(String fieldName) throws JAXBException {
		// This lookup creates a missing entry as a side effect: asking for an unknown field name
		// adds a new cm-field to the schema-info, and a second call for that name then finds it.
		List<CmFieldType> cmFieldTypeList = schemaInfo.getCmField();
		for (int i = 0; i < cmFieldTypeList.size(); i++) {
			CmFieldType cmFieldType = cmFieldTypeList.get(i);
			if (cmFieldType.getField().equals(fieldName))
				return cmFieldType;
		}

		CmFieldType cmFieldType = ObjectFactoryHelper.getJeusDDObjectFactory().createCmFieldType();
		cmFieldType.setField(fieldName);

		cmFieldTypeList.add(cmFieldType);
		return cmFieldType;
	}

	public int[] getCMFieldTypeIDs() {
		return cmFieldTypeIDs;
	}

	/**
	 * Sets a class name of the primary key of bean in ejb-jar file.
	 *
	 * @param className class name of the primary key of bean
	 * @see #getPkeyClassName()
	 */
	public void setPkeyClassName(String className) throws JAXBException {
		FullyQualifiedClassType type = ObjectFactoryHelper.getJ2EEObjectFactory().createFullyQualifiedClassType();
		type.setValue(className);
		jarBean.setPrimKeyClass(type);
	}

	/**
	 * Returns all descriptor information as <tt>String</tt>.
	 *
	 * @return all descriptor information of bean,
	 *         use line separator as separator
	 * @see jeus.util.StringUtil
	 */
	public String toConfigString() {
		//<member-name> : <member-value> + <line separator>
		StringBuffer configStringBuffer = new StringBuffer(super.toConfigString());
		configStringBuffer.append("CMP Version : ").append(getCMPVersion()).append(StringUtil.lineSeparator);
		configStringBuffer.append("SubEngineType : ").append(getSubEngineType()).append(StringUtil.lineSeparator);
		configStringBuffer.append("DataSourceName : ").append(getDataSourceName()).append(StringUtil.lineSeparator);
		configStringBuffer.append("TableName : ").append(getTableName()).append(StringUtil.lineSeparator);
		configStringBuffer.append("creatingTable : ").append(isCreatingTable()).append(StringUtil.lineSeparator);
		configStringBuffer.append("deletingTable : ").append(isDeletingTable()).append(StringUtil.lineSeparator);
		configStringBuffer.append("initCaching : ").append(isInitCaching()).append(StringUtil.lineSeparator);
		configStringBuffer.append("fetchSize : ").append(getFetchSize()).append(StringUtil.lineSeparator);
		// The generator details are appended only when a generator is defined, because their
		// getters would otherwise fail on the missing element.
		if (isAutoKeyGenerator()) {
			configStringBuffer.append("GeneratorKeyType : ").append(getGenKeyType()).append(StringUtil.lineSeparator);
			configStringBuffer.append("KeyGeneratorName : ").append(getKeyGeneratorName()).append(StringUtil.lineSeparator);
			configStringBuffer.append("SequenceColum : ").append(getSequenceColumn()).append(StringUtil.lineSeparator);
			configStringBuffer.append("CacheSize : ").append(getCacheSize()).append(StringUtil.lineSeparator);
		}
		return configStringBuffer.toString();
	}

	/**
	 * Only the first call saves the class name from the ejb-jar, so after several replacements
	 * getOriginalEJBBeanClassName still returns the declared bean class, not an intermediate one.
	 */
	public void setBeanImplClassName(String fullBaseImplClassName) {
		if (ejbOriginalClassName == null) {
			ejbOriginalClassName = ejbClassName;
		}

		ejbClassName = fullBaseImplClassName;
	}

	public String getOriginalEJBBeanClassName() {
		// Before any replacement, the original name is simply the current bean class name reported
		// by the superclass.
		if (ejbOriginalClassName != null) {
			return ejbOriginalClassName;
		}

		return super.getFullEJBBeanClassName();
	}
}
