/*
 * Turns one container-managed entity bean's descriptor pair into the reflective and SQL metadata
 * handed to the descriptor's container-side setters. It loads the bean, home and primary-key
 * classes, maps each CMP field to a column and a JDBC type, sorts the resulting field read/write
 * objects into key, LOB and normal lists, and resolves finder methods to Method objects. Callers
 * drive it in a fixed order: constructor, getPkeyFieldInfo, analyzeDataSchema,
 * analyzeColumnSharing, generateSQLs, updateDBInfo, because each step reads fields the earlier
 * ones fill. The SQL holders come from a CMP-version-specific factory and are initialised with
 * this generator, whose public fields they read.
 */
package jeus.ejb.schema;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import jeus.ejb.compiler.EJBPkeyGenerator;
import jeus.ejb.compiler.EJBSourceGeneratorException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.persistence.database.SQLTypeTable;
import jeus.ejb.schema.cmp20.CMPFieldRWForCMP20;
import jeus.ejb.util.MethodConvertor;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.StringUtil;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB11;
import jeus.util.message.JeusMessage_EJB8;
import jeus.util.message.JeusMessage_EJB9;
import jeus.util.properties.JeusEJBProperties;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.FindMethodPair;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;
import jeus.xml.binding.j2ee.CmpFieldType;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.jeusDD.CmFieldType;
import jeus.xml.binding.jeusDD.CreatingTableType;

/**
 * Holds one bean's state across the staged calls; the field lists are only ever appended to and
 * never cleared, so an instance serves a single bean and a single run of the steps.
 */
public final class EJBSQLGenerator {
	// logger
	private static final JeusLogger logger = JeusLogger.getLogger("jeus.ejb.schema.generator");

	// EJB Deployment Schema
	public ModuleSchema mSchema;
	/**
	 * Looked up by bean name and CMP version in getPkeyFieldInfo; its relations vector is read by
	 * column sharing, the create and store setup, CMR printing and field lookup, so it must be set
	 * before any of them.
	 */
	public BeanSchema bSchema;
	
	// ---------> Global information for each bean.
	// ejb name
	String ejbName;
	
	// cmp version
	int cmpVersion = 1;
	
	// abstract schema handler factory
	private AbstractSchemaHandlerFactory factory;
	
	// ejbBean class
	private Class ejbBeanClass;
	
	// remote home class
	private Class ejbHomeClass;
		
	// local home class
	private Class ejbLocalHomeClass;
	
	// primary key class
	public Class pkeyClass;

	// DB vendor
	public String dbVendor;
	
	// ---------> Table Part.
	// table name
	public String tableName;

	// table creation information
	public CreatingTableType creatingTable;
	
	// value about dropping information
	public boolean deletingTable;

	// ---------> PK class field Part.
	// pkey fields in pkey class. public fields.
	public ArrayList<Field> pkeysInPkeyClassFieldList = new ArrayList<Field>();

	// pkey field read/write methods for pkey class.
	public ArrayList<ClassFieldRW> pkeyFieldRWList = new ArrayList<ClassFieldRW>();

	// flag for single primary key.
	public boolean isSinglePrimaryKey;

	// ---------> CMP Part.
	// CMP field read/write methods for CMP fields.
	public ArrayList<CMPFieldRW> cmpFieldRWList = new ArrayList<CMPFieldRW>();

	/**
	 * CMP field RWs marked as primary key in the descriptor, in ejb-jar field order; each also
	 * goes into normalCmpFieldRWList, and its JDBC type always comes from the Java type, never
	 * from a LOB column type.
	 */
	public ArrayList<CMPFieldRW> pkeyCmpFieldRWList = new ArrayList<CMPFieldRW>();

	/**
	 * Every CMP field RW not marked as key; with pkeyCmpFieldRWList it partitions cmpFieldRWList,
	 * and it still holds the LOB fields, which the loader receives through this list.
	 */
	public ArrayList<CMPFieldRW> nonPkeyCmpFieldRWList = new ArrayList<CMPFieldRW>();

	/**
	 * Key RWs plus the non-key RWs not treated as CLOB or BLOB; the creator inserts these as
	 * ordinary columns unless an automatic key is generated after the insert.
	 */
	public ArrayList<CMPFieldRW> normalCmpFieldRWList = new ArrayList<CMPFieldRW>();

	/**
	 * Non-key RWs whose upper-cased column type is CLOB under one of the two vendor strings tested
	 * in getEJBBeanCMFields; their type is set to Types.CLOB. Under any other vendor a CLOB column
	 * lands in the normal lists instead.
	 */
	public ArrayList<CMPFieldRW> nonPkeyClobCmpFieldRWList = new ArrayList<CMPFieldRW>();

	/**
	 * Non-key RWs whose upper-cased column type is BLOB under the same two vendor strings; their
	 * type is set to Types.BLOB.
	 */
	public ArrayList<CMPFieldRW> nonPkeyBlobCmpFieldRWList = new ArrayList<CMPFieldRW>();

	/**
	 * Non-key RWs that are neither CLOB nor BLOB by that test; every non-key RW lands in exactly
	 * one of this list and the two LOB lists.
	 */
	public ArrayList<CMPFieldRW> nonPkeyNormalCmpFieldRWList = new ArrayList<CMPFieldRW>();

	// ---------> CMPField Part.
	// CMPField List, for XMLDD
	private ArrayList<CMPField> cmpFieldList = new ArrayList<CMPField>();

	// pkey field List, for XMLDD
	private ArrayList<CMPField> pkeyCmpFieldList = new ArrayList<CMPField>();

	// ---------> Find Methods.
	// find methods in home class. Method obj.
	public ArrayList findMethods = new ArrayList();

	// SQLs for find methods.
	public ArrayList findSQLs = new ArrayList();

	// ---------> SQL Holder Part. (beanClass)
	// EJBTableCreator.
	private EJBTableCreator tableCreator;
	
	// EJBTableRemover.
	private EJBTableRemover tableRemover;

	// EJBCreator.
	private EJBCreator ejbCreator;
	
	// EJBRemover.
	private EJBRemover ejbRemover;

	// EJBLoader.
	private EJBLoader ejbLoader;
	
	// EJBStorer.
	private EJBStorer ejbStorer;

	// EJBFinder.
	private EJBFinder ejbFinder;

	// EJBCacher.
	private EJBCacher ejbCacher;

	// EJBTableChecker.
	private EJBTableChecker ejbTableChecker;

	// EJBKeyGenerator.
	private EJBKeyGenerator ejbKeyGenerator;
	
	// SQL builder
	public SQLBuilder sqlBuilder;

	// Auto Primary Key Flag
	private boolean isAutoPK;
	
	// --------->share ReadOnly
	private CMRFieldRW[] sharedReadOnlyCMRFieldRWs;
	
	// entity bean descriptor.
	public CMEntityBeanPair beanPair;
	
	/**
	 * Module class loader used for the bean, home, local home and key classes and for finder
	 * parameter types.
	 */
	private ArchiveClassLoader loader;
		
	/**
	 * Only records the descriptor and module schema and picks the factory; class loading and
	 * analysis wait for getPkeyFieldInfo and the later steps.
	 */
	public EJBSQLGenerator(CMEntityBeanPair desc, ModuleSchema moduleSchema) {
		beanPair = desc;
		mSchema = moduleSchema;
		loader = mSchema.getLoader();
		
		cmpVersion = desc.getCMPVersion();		
		// The factory depends on the descriptor's CMP version, so every RW and SQL holder made
		// later matches that version; the version must be read first because it overwrites the
		// field's default of 1.
		factory = AbstractSchemaHandlerFactory.createSchemaHandlerFactory(cmpVersion);
		
		if (logger.isLoggable(JeusMessage_EJB9._5601_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5601_LEVEL, "EJBSQLGenerator", "<init>", JeusMessage_EJB9._5601, new Object[] {desc.getBeanName(), moduleSchema.getModuleName()});
		}
	}
		
	/**
	 * Tells a compound key class from a single-value one by ruling out primitives, Object, String
	 * and the eight wrapper types. Any other class counts as user defined, so
	 * java.math.BigDecimal, for instance, returns true and takes the compound-key path.
	 */
	private boolean isUserDefinedPkClass() {
		if (pkeyClass.isPrimitive()) return false;
		if (pkeyClass == Object.class) return false;
		if (pkeyClass == String.class) return false;
		if (pkeyClass == Byte.class) return false;
		if (pkeyClass == Short.class) return false;
		if (pkeyClass == Integer.class) return false;
		if (pkeyClass == Long.class) return false;
		if (pkeyClass == Float.class) return false;
		if (pkeyClass == Double.class) return false;
		if (pkeyClass == Character.class) return false;
		if (pkeyClass == Boolean.class) return false;
	
		return true;
	}
		
	/**
	 * First analysis step: sets ejbName and bSchema, loads the classes, then makes the
	 * descriptor's key-field settings agree with the key class and with automatic key generation.
	 * analyzeDataSchema relies on everything this leaves behind.
	 */
	public void getPkeyFieldInfo(EJBPkeyGenerator autoKeyGenerator, boolean fastDeploy) 
		throws EJBSQLGeneratorException, JAXBException, EJBSourceGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5602_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5602_LEVEL, "EJBSQLGenerator", "getPkeyFieldInfo", JeusMessage_EJB9._5602);
		}
		
		ejbName = beanPair.getBeanName();
		bSchema = mSchema.getBeanSchema(ejbName, cmpVersion);
		
		// ---------> Step 2. Init class objectes.
		initClassInfo();

		// ---------> Step 4. Get field name of primary key field(or primary key class).
		EntityBeanType entityBeanTypeInJar;
		List<CmFieldType> cmpFieldListInDD;
		
		// isSinglePrimaryKey was set by initClassInfo just above, so the key class must be loaded
		// before this branch runs.
		if (isSinglePrimaryKey) {
			entityBeanTypeInJar = (EntityBeanType)beanPair.getEjbJarType();
			
			cmpFieldListInDD = beanPair.getCMPkeyFields();
			// Single key: a primkey-field with no listed key fields gets the ejb-jar primkey-field
			// name added; exactly one listed key field with no primkey-field becomes the primary
			// key field. Other counts are left alone here and rejected later by getPkeyClassFields
			// if they are not exactly one.
			if (beanPair.isPkeyField() && cmpFieldListInDD.size() == 0) {
				beanPair.addCMPkeyField(entityBeanTypeInJar.getPrimkeyField().getValue());
			} else if (!beanPair.isPkeyField() && cmpFieldListInDD.size() == 1) {
				beanPair.setPrimaryKeyField(cmpFieldListInDD.get(0).getField());
			}						
		} else {
			// if pk-class is user-defined.
			if (beanPair.getCMPkeyFields().size() == 0) {
				if (logger.isLoggable(JeusMessage_EJB9._5604_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5604_LEVEL, "EJBSQLGenerator", "getPkeyFieldInfo", JeusMessage_EJB9._5604);
				}
				// Compound key with no key fields listed: each public field of the key class,
				// inherited public ones included, is added by name. getFields returns them in no
				// particular order, so key order then follows whatever reflection yields.
				Field[] pkeyFields = pkeyClass.getFields();
				for (int i = 0; i < pkeyFields.length; i++) {
					String name = pkeyFields[i].getName();
					if (logger.isLoggable(JeusMessage_EJB9._5605_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5605_LEVEL, "EJBSQLGenerator", "getPkeyFieldInfo", JeusMessage_EJB9._5605, name);
					}
					beanPair.addCMPkeyField(name);
				}
			} 
		}
		
		// With automatic key generation, no key fields means autoKeyGenerator.generate is called
		// with the descriptor and the key class name becomes java.lang.Integer; exactly one key
		// field only switches the class name. pkeyClass and isSinglePrimaryKey, already set by
		// initClassInfo, are not recomputed in this call.
		if (beanPair.isAutoKeyGenerator()) {					
			if (beanPair.getCMPkeyFields().size() == 0) {
				if (logger.isLoggable (JeusMessage_EJB8._5130_LEVEL)) {
					logger.logp(JeusMessage_EJB8._5130_LEVEL, "EJBServer", "deploy", JeusMessage_EJB8._5130, beanPair.getBeanName());
				}					
				
				autoKeyGenerator.generate(beanPair, fastDeploy);				
				beanPair.setPkeyClassName("java.lang.Integer");
			} else if (beanPair.getCMPkeyFields().size() == 1) {
				beanPair.setPkeyClassName("java.lang.Integer");				
			}			
		}

		if (logger.isLoggable(JeusMessage_EJB9._5606_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5606_LEVEL, "EJBSQLGenerator", "getPkeyFieldInfo", JeusMessage_EJB9._5606);
		}
	}
		
	/**
	 * Second step: resolves the table, loads the bean class, builds the CMP field RWs, the
	 * key-class RWs and the finder Method list, and stores the table name and key data in the
	 * descriptor and bean schema. Any Throwable, an EJBSQLGeneratorException from a sub-step
	 * included, is logged and rethrown wrapped with the bean name.
	 */
	public void analyzeDataSchema(String moduleName, boolean isCmp20) throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5607_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5607_LEVEL, "EJBSQLGenerator", "analyzeDataSchema", JeusMessage_EJB9._5607, ejbName);
		}

		try {
			// dbVendor must be set before getEJBBeanCMFields, which uses it for default column
			// types and for the CLOB/BLOB split.
			dbVendor = beanPair.getDBVendor();

			// ---------> Step 1. Init table info.
			tableName = getTableName(moduleName);
			creatingTable = beanPair.getCreatingTable();			
			deletingTable = beanPair.isDeletingTable();
			
			// ---------> Step 3. Load EJBBean class.
			String ejbBeanClassName = beanPair.getFullEJBBeanClassName();
			try {
				if (logger.isLoggable(JeusMessage_EJB9._5608_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5608_LEVEL, "EJBSQLGenerator", "analyzeDataSchema", JeusMessage_EJB9._5608);
				}
				// The bean class is needed by getCMPField and by ejbSelect lookups, so it is
				// loaded before both.
				ejbBeanClass = loader.loadClass(ejbBeanClassName);	
				if (logger.isLoggable(JeusMessage_EJB9._5609_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5609_LEVEL, "EJBSQLGenerator", "analyzeDataSchema", JeusMessage_EJB9._5609);
				}
			} catch (ClassNotFoundException ex) {
				if (logger.isLoggable(JeusMessage_EJB9._5610_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5610_LEVEL, "EJBSQLGenerator", "analyzeDataSchema", JeusMessage_EJB9._5610, ejbBeanClassName, ex);
				}
				throw new EJBSQLGeneratorException(JeusMessage_EJB9._5610, ejbBeanClassName, ex);
			}

			// ---------> Step 5. Get CMP Fields or CMP column mapping field.
			getEJBBeanCMFields(isCmp20);

			// ---------> Step 6. Get PK fields.
			getPkeyClassFields();

			// ---------> Step 7. Save defined Table name and cmp field type to BeanTuning.
			beanPair.setTableName(tableName);
			// getEJBBeanCMFields must run before getPkeyClassFields above, because the single-key
			// path of the latter counts pkeyCmpFieldRWList, which the former fills.
			beanPair.setPkeyClassFieldListForContainer(pkeysInPkeyClassFieldList);
			bSchema.cmFieldRWs = cmpFieldRWList;
			
			// ---------> Step 8. Get find methods for each pkey.
			getFindMethods();
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB9._5611_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5611_LEVEL, "EJBSQLGenerator", "analyzeDataSchema", JeusMessage_EJB9._5611, ejbName, t);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5611, ejbName, t);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5612_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5612_LEVEL, "EJBSQLGenerator", "analyzeDataSchema", JeusMessage_EJB9._5612);
		}
	}

	/**
	 * Third step, CMP 2.0 only; it must follow analyzeDataSchema because it reads cmpFieldRWList
	 * and bSchema.relations. For CMP 1.x it does nothing and sharedReadOnlyCMRFieldRWs stays null.
	 */
	public void analyzeColumnSharing() throws EJBSQLGeneratorException {
		// ---------> Step 9. Make relationship mapping for CMP 2.0.
		// in case of cmp 2.0
		if (cmpVersion == 2) {
			checkColumnSharing();
		}
	}
		
	/**
	 * Fourth step: builds every SQL holder through generateSQL and wraps any Throwable, including
	 * runtime errors from the cacher and table-checker steps that have no wrapping of their own,
	 * in one exception naming the bean.
	 */
	public void generateSQLs() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5613_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5613_LEVEL, "EJBSQLGenerator", "generateSQLs", JeusMessage_EJB9._5613, beanPair.getBeanName());
		}
		
		try {
			generateSQL();
		} catch(Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB9._5614_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5614_LEVEL, "EJBSQLGenerator", "generateSQLs", JeusMessage_EJB9._5614, beanPair.getBeanName(), t);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5614, beanPair.getBeanName(), t);
		}
		
		if (logger.isLoggable(JeusMessage_EJB9._5615_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5615_LEVEL, "EJBSQLGenerator", "generateSQLs", JeusMessage_EJB9._5615);
		}
	}
	
	/**
	 * Last step: publishes the collected lists and holders to the descriptor, then logs a summary.
	 * printAll dereferences the finder, creator, remover, loader, storer and cacher, so
	 * generateSQLs must have completed first; otherwise the resulting NullPointerException is
	 * wrapped like any other failure. It logs under the generateSQLs method name and message
	 * codes.
	 */
	public void  updateDBInfo() throws EJBSQLGeneratorException{

		if (logger.isLoggable(JeusMessage_EJB9._5613_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5613_LEVEL, "EJBSQLGenerator", "generateSQLs", JeusMessage_EJB9._5613, beanPair.getBeanName());
		}
	
		try {
			updateEJBDBInfo();
			printAll();
		} catch(Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB9._5614_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5614_LEVEL, "EJBSQLGenerator", "generateSQLs", JeusMessage_EJB9._5614, beanPair.getBeanName(), t);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5614, beanPair.getBeanName(), t);
		}
		
		if (logger.isLoggable(JeusMessage_EJB9._5615_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5615_LEVEL, "EJBSQLGenerator", "generateSQLs", JeusMessage_EJB9._5615);
		}
		
	}
	
	/**
	 * Builds a multi-line dump of the bean's mapping and holders through their toString and logs
	 * it at CONFIG. The table creator and remover sections use the same conditions generateSQL
	 * used to create them, and the key generator section appears only when one exists, so no null
	 * holder is printed.
	 */
	private void printAll() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ejbName : ").append(beanPair.getBeanName()).append(StringUtil.lineSeparator);
		buffer.append("tableName : ").append(tableName).append(StringUtil.lineSeparator);
		buffer.append("creatingTable : ").append((creatingTable != null)).append(StringUtil.lineSeparator);
		buffer.append("deletingTable : ").append(deletingTable).append(StringUtil.lineSeparator);
		buffer.append("cmpFieldList : ").append(StringUtil.lineSeparator);
		
		// The CMP field section shows the descriptor's column mappings, which getEJBBeanCMFields
		// filled with default column names and types where they were missing.
		printALForCMFields(beanPair.getCMFields(), buffer);
		
		buffer.append("pkeyCmpFieldList : ").append(StringUtil.lineSeparator);
		
		printAL(pkeyCmpFieldList, buffer);
		
		buffer.append("cmNPkeyFields : ").append(StringUtil.lineSeparator);
		
		printAL(nonPkeyCmpFieldRWList, buffer);
		
		buffer.append("pkeysInPkeyClassFieldList : ").append(StringUtil.lineSeparator);
		printAL(pkeysInPkeyClassFieldList, buffer);
		buffer.append("isSinglePrimaryKey : ").append(isSinglePrimaryKey).append(StringUtil.lineSeparator);
		if (cmpVersion == 2) {
			buffer.append("cmrFields : ").append(StringUtil.lineSeparator);
			printCMRFields(buffer);
		}
		buffer.append("findMethods : ").append(StringUtil.lineSeparator);
		buffer.append(ejbFinder.toString()).append(StringUtil.lineSeparator);
		if (creatingTable != null) {
			buffer.append("createTableSQL : ").append(StringUtil.lineSeparator);
			buffer.append(tableCreator.toString()).append(StringUtil.lineSeparator);
		}
		if((creatingTable != null && creatingTable.getForceCreatingTable() != null) || deletingTable) {
			buffer.append("deleteTableSQL : ").append(StringUtil.lineSeparator);
			buffer.append(tableRemover.toString()).append(StringUtil.lineSeparator);
		}
		buffer.append("ejbCreateSQL : ").append(StringUtil.lineSeparator);
		buffer.append(ejbCreator.toString()).append(StringUtil.lineSeparator);
		buffer.append("ejbRemoveSQL : ").append(StringUtil.lineSeparator);
		buffer.append(ejbRemover.toString()).append(StringUtil.lineSeparator);
		buffer.append("ejbLoadSQL : ").append(StringUtil.lineSeparator);
		buffer.append(ejbLoader.toString()).append(StringUtil.lineSeparator);
		buffer.append("ejbStoreSQL : ").append(StringUtil.lineSeparator);
		buffer.append(ejbStorer.toString()).append(StringUtil.lineSeparator);
		buffer.append("cachingSQL : ").append(StringUtil.lineSeparator);
		buffer.append(ejbCacher.toString()).append(StringUtil.lineSeparator);
		if (ejbKeyGenerator != null) {
			buffer.append("keyGenerator : ").append(StringUtil.lineSeparator);
			buffer.append(ejbKeyGenerator.toString()).append(StringUtil.lineSeparator);
		}
		
		if (logger.isLoggable(Level.CONFIG)) {
			logger.log(Level.CONFIG, buffer.toString());
		}
	}
	
	/**
	 * Writes three indented lines per mapping under a header such as CMField[0]: field, column and
	 * type; each element must be a CmFieldType or the cast fails.
	 */
	private void printALForCMFields(List cmFields, StringBuffer buffer){
		for(int i=0;i<cmFields.size();i++){
			CmFieldType cmFieldType = (CmFieldType)cmFields.get(i);
			buffer.append("\tCMField[" + i + "]").append(StringUtil.lineSeparator);
			buffer.append("\t\tField : ").append(cmFieldType.getField()).append(StringUtil.lineSeparator);
			buffer.append("\t\tColumn : ").append(cmFieldType.getColumnName()).append(StringUtil.lineSeparator);
			buffer.append("\t\tType : ").append(cmFieldType.getType()).append(StringUtil.lineSeparator);
		}
	}
	
	/**
	 * One tab-indented line per element from its toString; an empty list adds nothing.
	 */
	private void printAL(ArrayList fields, StringBuffer buffer) {
		for(int i = 0; i < fields.size(); i++) {
			buffer.append("\t" + fields.get(i)).append(StringUtil.lineSeparator);
		}
	}
	
	/**
	 * Writes one line per relation in bSchema.relations: the CMR field name and RW index, then
	 * each side's bean name with M or 1 for multiplicity and, when present, its key column names,
	 * e.g. [orders][2] Customer(1) => Order(M)(CUST_ID). The second side is reached through
	 * getPair.
	 */
	private void printCMRFields(StringBuffer buffer) {
		RelationshipRolePair rdesc;
		Enumeration e = bSchema.relations.elements();

		while (e.hasMoreElements()) {
			rdesc = (RelationshipRolePair)e.nextElement();
			String relationLine = "[" + rdesc.getCMRFieldName() + "][" + rdesc.getFieldRW().getIndex() + "] " + rdesc.getEJBName() + "(" + (rdesc.isMany() ? "M" : "1") + ")";
			CMRFieldRW frw = rdesc.getFieldRW();
			if (frw.keyClassColNames != null) {
				relationLine = relationLine + "(";
				for (int i = 0; i < frw.keyClassColNames.length; i++) {
					if (i != 0) {
						relationLine = relationLine + ",";
					}
					relationLine = relationLine + frw.keyClassColNames[i];
				}
				relationLine = relationLine + ")";
			}
			
			relationLine = relationLine + " => ";
			
			// the other side of the relationship
			rdesc = rdesc.getPair();
			relationLine = relationLine + rdesc.getEJBName() + "(" + (rdesc.isMany() ? "M" : "1") + ")";
			frw = rdesc.getFieldRW();
			if (frw.keyClassColNames != null) {
				relationLine = relationLine + "(";
				for (int i = 0; i < frw.keyClassColNames.length; i++) {
					if (i != 0) {
						relationLine = relationLine + ",";
					}
					relationLine = relationLine + frw.keyClassColNames[i];
				}
				relationLine = relationLine + ")";		
			}
			
			buffer.append("\t" + relationLine).append(StringUtil.lineSeparator);
		}
	}
		
	private void initClassInfo() throws EJBSQLGeneratorException {
		// load Home class
		String homeClassName = beanPair.getEJBHomeClassName();
		// Either home may be absent; the class field then stays null, getFindMethods skips the
		// local home, and a missing remote home only matters when a finder must be found there.
		if (homeClassName != null) {
			try {
				if (logger.isLoggable(JeusMessage_EJB9._5617_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5617_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5617);
				}
				ejbHomeClass = loader.loadClass(homeClassName);		
				if (logger.isLoggable(JeusMessage_EJB9._5618_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5618_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5618);
				}
			} catch (ClassNotFoundException ex) {
				if (logger.isLoggable(JeusMessage_EJB9._5619_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5619_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5619, homeClassName, ex);
				}
				throw new EJBSQLGeneratorException(JeusMessage_EJB9._5619, homeClassName, ex);
			}
		}

		// load LocalHome class.
		String localHomeClassName = beanPair.getEJBLocalHomeClassName();
		if (localHomeClassName != null) {
			try {
				if (logger.isLoggable(JeusMessage_EJB9._5620_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5620_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5620);
				}
				ejbLocalHomeClass = loader.loadClass(localHomeClassName);
				if (logger.isLoggable(JeusMessage_EJB9._5621_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5621_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5621);
				}
			} catch (ClassNotFoundException ex) {
				if (logger.isLoggable(JeusMessage_EJB9._5622_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5622_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5622, localHomeClassName, ex);
				}
				throw new EJBSQLGeneratorException(JeusMessage_EJB9._5622, localHomeClassName, ex);
			}		
		}

		// load PrimaryKey class.
		String pkeyClassName = beanPair.getPkeyClassName();
		try {			
			if (logger.isLoggable(JeusMessage_EJB9._5623_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5623_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5623);
			}
			pkeyClass = loader.loadClass(pkeyClassName);		
			if (logger.isLoggable(JeusMessage_EJB9._5624_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5624_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5624);
			}
			isSinglePrimaryKey = !isUserDefinedPkClass();
		} catch (ClassNotFoundException ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5625_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5625_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5625, pkeyClassName, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5625, pkeyClassName, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5626_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5626_LEVEL, "EJBSQLGenerator", "initClassInfo", JeusMessage_EJB9._5626);
		}
	}

	/**
	 * Uses the descriptor's table name unchanged when set. Otherwise: module name plus the bean
	 * name after MethodConvertor.removeSlash, dots removed, then that string's hash with the sign
	 * bit cleared appended in decimal. Only the last 15 characters are kept, jh is prefixed when
	 * the first character cannot start a Java identifier, and each underscore becomes jh, so the
	 * result can end up longer than 15.
	 */
	private String getTableName(String moduleName) {
		if (logger.isLoggable(JeusMessage_EJB9._5627_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5627_LEVEL, "EJBSQLGenerator", "getTableName", JeusMessage_EJB9._5627, moduleName);
		}

		String tname = beanPair.getTableName();
		if (tname != null) {
			if (logger.isLoggable(JeusMessage_EJB9._5628_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5628_LEVEL, "EJBSQLGenerator", "getTableName", JeusMessage_EJB9._5628, tname);
			}	
			return tname;
		}

		tname = moduleName + MethodConvertor.removeSlash(beanPair.getBeanName());
		tname = removeMark(tname); 
		// Masking with 0x7fffffff keeps the hash non-negative, so no minus sign enters the name.
		// Example: modEmp with a masked hash of 123456789 gives modEmp123456789, exactly 15
		// characters, which is kept whole.
		tname = tname + (tname.hashCode() & 0x7fffffff);
		if (tname.length() > 15) {
			// Keeping the tail keeps the hash digits and drops leading name characters: a
			// 21-character abcdefghijk1234567890 becomes ghijk1234567890.
			tname = tname.substring(tname.length() - 15);
		}
		char head = tname.charAt(0);
		if (! Character.isJavaIdentifierStart(head)) {
			tname = "jh" + tname;
		}
		// '_' characters in the generated table name are replaced.
		tname = tname.replaceAll("_", "jh");
		
		if (logger.isLoggable(JeusMessage_EJB9._5629_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5629_LEVEL, "EJBSQLGenerator", "getTableName", JeusMessage_EJB9._5629, tname);
		}
		
		return tname;
	}

	/**
	 * Drops every dot by joining the tokens between them: a.b.c gives abc, runs of dots yield no
	 * empty tokens, and a name made only of dots gives an empty string.
	 */
	private String removeMark(String name) {
		if (logger.isLoggable(JeusMessage_EJB9._5630_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5630_LEVEL, "EJBSQLGenerator", "removeMark", JeusMessage_EJB9._5630, name);
		}
		
		String result = "";
		StringTokenizer tokens = new StringTokenizer(name, ".");
		while(tokens.hasMoreTokens()) {
			result = result + tokens.nextToken();
		}
	
		return result;
	}
	
	/**
	 * Resolves one CMP field to a name and Java type. For CMP 2.0 the first letter is upper-cased
	 * to build accessor names, so salary gives getSalary and setSalary; both must be public
	 * abstract methods or an exception is thrown. For CMP 1.x the field must be a public field,
	 * and its Field object is kept for reflective access. An empty name fails in substring.
	 */
	private CMPField getCMPField(String fieldname) throws Exception {
		CMPField field = null;		
		if (cmpVersion == 2) {
			String getMethodName = "get" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);
			String setMethodName = "set" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);
		
			// getMethod treats a null parameter array as no parameters and finds public methods
			// only; a missing method raises NoSuchMethodException, which the caller wraps.
			Method method = ejbBeanClass.getMethod(getMethodName, null);
			if (! Modifier.isAbstract(method.getModifiers())) {
				throw new EJBSQLGeneratorException(3588, getMethodName);
			}
			
			Class returnType = method.getReturnType();
			// The setter is found by the getter's return type, so a setter taking any other
			// parameter type is not matched.
			method = ejbBeanClass.getMethod(setMethodName, returnType);
			if (! Modifier.isAbstract(method.getModifiers())) {
				throw new EJBSQLGeneratorException(3587, setMethodName);
			}			
			field = new CMPField(fieldname, returnType);
		} else {
			Field f = ejbBeanClass.getField(fieldname);
			field = new CMPField(f.getName(), f.getType());
			field.setFieldObject(f);
		}
		
		return field;
	}
	
	/**
	 * Walks the ejb-jar cmp-field list in order; index i becomes the RW's fieldIdx, so every list
	 * built here keeps that order. Missing column names and types are written into the descriptor
	 * entries, and each RW is sorted into the key, LOB and normal lists. The key mappings are then
	 * stored in the descriptor in ejb-jar order, and the JDBC type array is aligned with
	 * cmpFieldRWList.
	 */
	private void getEJBBeanCMFields(boolean isCmp20) throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5631_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5631_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5631);
		}
		
		try {
		// PK field name in Jar. for xmlDD.
		ArrayList<CmFieldType> orderedPkeyCmFieldTypeList = new ArrayList<CmFieldType>();
		
		String cmFieldNameInJar;
		
		// get Jar CmpFieldType list.
		List cmFieldsInJar = beanPair.getCMFieldsInJar();
		
		for (int i = 0; i < cmFieldsInJar.size(); i++) {
			CmpFieldType cmpFieldTypeInJar = (CmpFieldType)cmFieldsInJar.get(i);
			
			// get Field Name in Jar.
			cmFieldNameInJar = cmpFieldTypeInJar.getFieldName().getValue();
			
			if (logger.isLoggable(JeusMessage_EJB9._5632_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5632_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5632, cmFieldNameInJar);	
			}
			
			// get ejb cmpfield. [public field or get/set]
			CMPField jeusCmField = getCMPField(cmFieldNameInJar);
			
			if (logger.isLoggable(JeusMessage_EJB9._5633_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5633_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5633);	
			}
			
			// check ColumnName.
			CmFieldType cmpFieldTypeInDD = beanPair.getCMFieldInDD(cmFieldNameInJar);
			// The descriptor needs an entry for every ejb-jar field; a null entry fails here and
			// is reported through the catch at the end.
			String columnName = cmpFieldTypeInDD.getColumnName();
			if (columnName == null) {
				// A missing column name defaults to the field name through makeDBColumnName and is
				// written back so later readers of the descriptor see it.
				String colNameFromFieldName = makeDBColumnName(cmFieldNameInJar);
				
				if (logger.isLoggable(JeusMessage_EJB9._5634_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5634_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5634, new Object[]{cmFieldNameInJar, colNameFromFieldName});
				}
				cmpFieldTypeInDD.setColumnName(colNameFromFieldName);	
				columnName = colNameFromFieldName;
			}
			
			String columnType = cmpFieldTypeInDD.getType();
			if (columnType == null) {
				if (logger.isLoggable(JeusMessage_EJB9._5635_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5635_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5635, cmFieldNameInJar);	
				}
				// A missing column type is derived from the Java type and vendor by
				// SQLTypeTable.convert and also written back.
				columnType = SQLTypeTable.convert(jeusCmField.getType(), dbVendor);
				
				if (logger.isLoggable(JeusMessage_EJB9._5636_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5636_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5636, columnType);	
				}
				cmpFieldTypeInDD.setType(columnType);
			}
			
			// make cmp field List.
			if (logger.isLoggable(JeusMessage_EJB9._5637_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5637_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5637, jeusCmField);	
			}
			cmpFieldList.add(jeusCmField);			
			
			// Key membership comes from the descriptor settings reconciled in getPkeyFieldInfo;
			// the same test is repeated below when sorting the RWs.
			if (beanPair.isSetAsPkeyField(cmFieldNameInJar)) { 
				if (logger.isLoggable(JeusMessage_EJB9._5638_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5638_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5638, jeusCmField);	
				}
				pkeyCmpFieldList.add(jeusCmField);
				orderedPkeyCmFieldTypeList.add(cmpFieldTypeInDD);
			}
			
			// -------------------------------------------------------------------------------------------------------//
	
			// Set CMPFieldRW Info.
			if (logger.isLoggable(JeusMessage_EJB9._5639_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5639_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5639, new Object[]{columnName, cmFieldNameInJar, String.valueOf(i)}); 
			}
			CMPFieldRW frw = factory.createCMPFieldRW();
			frw.fieldName = cmFieldNameInJar;
			frw.fieldIdx = i; 
			
			// Upper-casing makes the CLOB/BLOB tests case-insensitive and is the form stored in
			// typeName; the descriptor keeps the type as it was.
			columnType = columnType.toUpperCase();			
			
			if (logger.isLoggable(JeusMessage_EJB9._5640_LEVEL)){
				logger.logp(JeusMessage_EJB9._5640_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5640, frw);
			}		
			cmpFieldRWList.add(frw);
			
			if (beanPair.isSetAsPkeyField(cmFieldNameInJar)) {
				if (logger.isLoggable(JeusMessage_EJB9._5641_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5641_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5641, frw);					
				}				
				pkeyCmpFieldRWList.add(frw);
				normalCmpFieldRWList.add(frw);
				
				// A key field's JDBC type always comes from its Java type, even with a CLOB or
				// BLOB column, so key fields never enter the LOB lists.
				frw.type = SQLTypeTable.convertToJDBCType(jeusCmField.getType());
				
				frw.setPrimaryKeyField();
			} else {								
				if (logger.isLoggable(JeusMessage_EJB9._5642_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5642_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5642, frw);	
				}
				// The LOB split below applies only to the two vendor strings tested; dbVendor is
				// read only after the type matched. Example: a clob column under any other vendor
				// reaches the last branch and becomes a normal field typed from its Java class.
				nonPkeyCmpFieldRWList.add(frw);				
				
				// for oracle clob, blob
				if (columnType.equals("CLOB") && dbVendor.equals("oracle")) {
					frw.type = Types.CLOB;
					if (logger.isLoggable(JeusMessage_EJB9._5643_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5643_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5643, frw);	
					}					
					nonPkeyClobCmpFieldRWList.add(frw);
				} else if (columnType.equals("BLOB") && dbVendor.equals("oracle")) {
					frw.type = Types.BLOB;
					if (logger.isLoggable(JeusMessage_EJB9._5644_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5644_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5644, frw);	
					}					
					nonPkeyBlobCmpFieldRWList.add(frw);
				} else if (columnType.equals("CLOB") && dbVendor.equals("tibero")) {
					//FIXME Generic DB Support
					frw.type = Types.CLOB;
					if (logger.isLoggable(JeusMessage_EJB9._5743_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5743_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields",JeusMessage_EJB9._5743, frw);	
					}					
					nonPkeyClobCmpFieldRWList.add(frw);
				} else if (columnType.equals("BLOB") && dbVendor.equals("tibero")) {
					//FIXME Generic DB Support
					frw.type = Types.BLOB;
					if (logger.isLoggable(JeusMessage_EJB9._5744_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5744_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5744, frw);	
					}					
					nonPkeyBlobCmpFieldRWList.add(frw);
				} else {
					frw.type = SQLTypeTable.convertToJDBCType(jeusCmField.getType());
					if (logger.isLoggable(JeusMessage_EJB9._5645_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5645_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5645, frw);
					}					
					normalCmpFieldRWList.add(frw);
					
					if (logger.isLoggable(JeusMessage_EJB9._5646_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5646_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5646, frw);	
					}				
					nonPkeyNormalCmpFieldRWList.add(frw);
				}
			}
			
			// Set for every field after sorting; colNames always holds exactly one entry, the
			// resolved column.
			frw.isPrimitive = jeusCmField.getType().isPrimitive();
			frw.colNames = new String[]{columnName};
			frw.typeName = columnType;
			// Only CMP 1.x fields carry a Field object from getCMPField; this branch follows the
			// caller's isCmp20 flag, while getCMPField follows cmpVersion.
			if (! isCmp20) {
				frw.fieldObject = jeusCmField.getFieldObject();
			}			
		}
		
		// add api for xmlDD
		beanPair.setPrimaryKeyFields(orderedPkeyCmFieldTypeList);
		
		// Entry k holds the JDBC type of cmpFieldRWList entry k, including Types.CLOB or
		// Types.BLOB for LOB fields.
		beanPair.setCMFieldTypeIDs(getJDBCTypesForFields(cmpFieldRWList));
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5647_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5647_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5647, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5647, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5648_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5648_LEVEL, "EJBSQLGenerator", "getEJBBeanCMFields", JeusMessage_EJB9._5648);
		}
	}

	/**
	 * Returns the field name as the column name, except that number and primary get their masked
	 * hashCode appended so the column differs from the bare word; matching is case-sensitive, so
	 * Number is returned unchanged.
	 */
	private String makeDBColumnName(String fieldName) {
		if (logger.isLoggable(JeusMessage_EJB9._5649_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5649_LEVEL, "EJBSQLGenerator", "makeDBColumnName", JeusMessage_EJB9._5649);
		}
		
		if (fieldName.equals("number")) {
			return "number" + ("number".hashCode() & 0x7fffffff);
		} else if (fieldName.equals("primary")) {
			return "primary" + ("primary".hashCode() & 0x7fffffff);
		}

		return fieldName;
	}

	/**
	 * Copies each RW's type into an array of the same length and order; an empty list gives an
	 * empty array, and each element must be a CMPFieldRW.
	 */
	private int[] getJDBCTypesForFields(ArrayList fields) {
		if (logger.isLoggable(JeusMessage_EJB9._5650_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5650_LEVEL, "EJBSQLGenerator", "getJDBCTypesForFields", JeusMessage_EJB9._5650);
		}
		
		int[] types = new int[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			types[i] = ((CMPFieldRW)fields.get(i)).type;
		}
		
		return types;
	}
	
	/**
	 * Builds the key-class RWs used by the finder and cacher. A single-value key needs exactly one
	 * key CMP field and yields one RW carrying only its JDBC type. For a compound key each
	 * descriptor key field must be a public field of the key class; its Field goes into
	 * pkeysInPkeyClassFieldList and an RW with name, JDBC type, primitivity and Field into
	 * pkeyFieldRWList, keeping both index-aligned.
	 */
	private void getPkeyClassFields() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5651_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5651_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5651);
		}
		
		try {
			// if primary key class is primitive class.
			if (isSinglePrimaryKey) {
				if (logger.isLoggable(JeusMessage_EJB9._5652_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5652_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5652);
				}
				
				// Zero or several key fields with a single-value key class are rejected; an
				// Integer key with two key fields fails here.
				if (pkeyCmpFieldRWList.size() != 1) {
					if (logger.isLoggable(JeusMessage_EJB9._5653_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5653_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5653);
					}					
					throw new EJBSQLGeneratorException(JeusMessage_EJB9._5653);
				}

				ClassFieldRW frw = new ClassFieldRW();
				frw.type = pkeyCmpFieldRWList.get(0).type;
				
				if (logger.isLoggable(JeusMessage_EJB9._5654_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5654_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5654);	
				}
				
				pkeyFieldRWList.add(frw);
			} else { 
				// primary key class is user defined.
			
				if (logger.isLoggable(JeusMessage_EJB9._5655_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5655_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5655);	
				}
				// get cmpInfo of pkey filed in order from DD.
				List<CmFieldType> pkeyCmFieldTypeList = beanPair.getCMPkeyFields();
				for (CmFieldType pkeyCmFieldType : pkeyCmFieldTypeList) {
					// get pkey field
					String fieldName = pkeyCmFieldType.getField();
					
					if (logger.isLoggable(JeusMessage_EJB9._5656_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5656_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5656, fieldName);	
					}
					
					// getField finds public fields only, inherited ones included; a missing or
					// non-public field raises NoSuchFieldException, wrapped below.
					Field pkeyField = pkeyClass.getField(fieldName);
					
					if (logger.isLoggable(JeusMessage_EJB9._5657_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5657_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5657);	
					}
					
					
					// only for user defined pk class, need to put pkeyfield.
					if (logger.isLoggable(JeusMessage_EJB9._5658_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5658_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5658, pkeyField);	
					}
					
					pkeysInPkeyClassFieldList.add(pkeyField);
					
					if (logger.isLoggable(JeusMessage_EJB9._5659_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5659_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5659, fieldName);	
					}
				
					ClassFieldRW frw = new ClassFieldRW();
					frw.fieldName = fieldName;
					frw.type = SQLTypeTable.convertToJDBCType(pkeyField.getType());
					frw.isPrimitive = pkeyField.getType().isPrimitive();
					frw.fieldObject = pkeyField;
					if (logger.isLoggable(JeusMessage_EJB9._5660_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5660_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5660, frw);	
					}
					pkeyFieldRWList.add(frw);						
				}
			}
		} catch (Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5661_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5661_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5661, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5661, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5662_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5662_LEVEL, "EJBSQLGenerator", "getPkeyClassFields", JeusMessage_EJB9._5662);
		}
	}
	
	/**
	 * Resolves each descriptor finder entry to a Method appended to the findMethods field in
	 * descriptor order. CMP 2.0 entries starting with findByPrimaryKey are skipped, ejbSelect
	 * methods come from the bean class, and all others are looked up on the local home first and
	 * then the remote home. The local variable shadows the field, hence this.findMethods.
	 */
	private void getFindMethods() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5663_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5663_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5663);
		}
		
		try {
			List findMethods = beanPair.getFindMethods();
			
			for (int i = 0; i < findMethods.size(); i++) {
				FindMethodPair findMethodPair = (FindMethodPair)findMethods.get(i);
				String mName = findMethodPair.getMethodName();

				if (logger.isLoggable(JeusMessage_EJB9._5664_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5664_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5664, mName);
				}	

				// if findByPrimaryKey is defined explicitly in a cmp 2.0 deployment descriptor, ignore it.
				if (mName.startsWith("findByPrimaryKey") && cmpVersion == 2) {					
					if (logger.isLoggable(JeusMessage_EJB9._5665_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5665_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5665);
					}					
					continue;
				}

				// The descriptor's parameter type names become the exact signature getMethod must
				// match.
				Class[] args = getMethodArgs(findMethodPair.getMethodParams());
				
				// ejbSelect methods are looked up in the bean class.
				if (mName.startsWith("ejbSelect")) {
					if (logger.isLoggable(JeusMessage_EJB9._5666_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5666_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5666);
					}					
					this.findMethods.add(ejbBeanClass.getMethod(mName, args));					
					if (logger.isLoggable(JeusMessage_EJB9._5667_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5667_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5667);
					}									
				} else {
					// Without a local home, or when it lacks the method, the search falls through
					// to the remote home; a null remote home then gives a NullPointerException
					// that is wrapped like any other failure.
					if (ejbLocalHomeClass != null) {
						try {
							// search in local home interface first.
							if (logger.isLoggable(JeusMessage_EJB9._5668_LEVEL)) {
								logger.logp(JeusMessage_EJB9._5668_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5668);
							}							
							this.findMethods.add(ejbLocalHomeClass.getMethod(mName, args));							
							if (logger.isLoggable(JeusMessage_EJB9._5669_LEVEL)) {
								logger.logp(JeusMessage_EJB9._5669_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5669);		
							}							
							// Skips the remote-home lookup once the local home supplied the
							// method.
							continue;
						} catch(NoSuchMethodException e) {
							if (logger.isLoggable(JeusMessage_EJB9._5670_LEVEL)) {
								logger.logp(JeusMessage_EJB9._5670_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5670);		
							}							
						}
					}
					
					if (logger.isLoggable(JeusMessage_EJB9._5671_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5671_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5671);
					}					
					this.findMethods.add(ejbHomeClass.getMethod(mName, args));					
					if (logger.isLoggable(JeusMessage_EJB9._5672_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5672_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5672);	
					}									
				}				
			}
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5673_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5673_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5673, ex);
			}			
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5673, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5674_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5674_LEVEL, "EJBSQLGenerator", "getFindMethods", JeusMessage_EJB9._5674);
		}
	}

	// make method signature of findXXX methods.
	private Class[] getMethodArgs(List argList) throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5675_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5675_LEVEL, "EJBSQLGenerator", "getMethodArgs", JeusMessage_EJB9._5675);
		}
		
		try {
			// Keeps parameter order, so the array matches the declared signature; an empty list
			// gives an empty array.
			ArrayList args = new ArrayList();
			for (int i = 0; i < argList.size(); i++) {
				String paramName = (String)argList.get(i);
				
				if (logger.isLoggable(JeusMessage_EJB9._5676_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5676_LEVEL, "EJBSQLGenerator", "getMethodArgs", JeusMessage_EJB9._5676, paramName);	
				}
				
				Class argclass = primitiveClassMapping(paramName);
				if (argclass == null) {
					argclass = Class.forName(paramName, false, loader);
				}
				
				args.add(argclass);
			}
	
			if (logger.isLoggable(JeusMessage_EJB9._5677_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5677_LEVEL, "EJBSQLGenerator", "getMethodArgs", JeusMessage_EJB9._5677);
			}
			
			return (Class[])args.toArray(new Class[0]);
		} catch (Throwable e) {
			if (logger.isLoggable(JeusMessage_EJB9._5678_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5678_LEVEL, "EJBSQLGenerator", "getMethodArgs", JeusMessage_EJB9._5678, e);
			}
			
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5678, e);
		}
	}
	
	/**
	 * Maps the eight primitive type names to their Class objects and returns null for anything
	 * else, void included, which the caller takes as the signal to load a class by name.
	 */
	private Class primitiveClassMapping(String typeName) throws Exception {
		if (typeName.equals("boolean")) return Boolean.TYPE;
		else if(typeName.equals("char")) return Character.TYPE;
		else if(typeName.equals("byte")) return Byte.TYPE;
		else if(typeName.equals("short")) return Short.TYPE;
		else if(typeName.equals("int")) return Integer.TYPE;
		else if(typeName.equals("long")) return Long.TYPE;
		else if(typeName.equals("float")) return Float.TYPE;
		else if(typeName.equals("double")) return Double.TYPE;
		return null;
	}
	
	/**
	 * Builds every SQL holder in a fixed order. The SQL builder with its common WHERE clause comes
	 * first, and the key generator precedes the creator because generateEJBCreateSQL reads
	 * isAutoPK and ejbKeyGenerator. Table create and drop holders are made only when the
	 * descriptor asks for them; the rest always are.
	 */
	private void generateSQL() throws EJBSQLGeneratorException {
		sqlBuilder = SQLBuilder.createSQLBuilder(dbVendor);		
		// The key CMP RWs, in ejb-jar order, define the WHERE clause shared by the holders.
		sqlBuilder.setCommonWhereClause(pkeyCmpFieldRWList); 
		
		// automatically generated primary key
		if (beanPair.isAutoKeyGenerator()) {
			try {
				isAutoPK = true;
				// isAutoPK is set before construction, but if construction or initKeyGenerator
				// throws, the whole step fails, so no later step runs with isAutoPK true and no
				// generator.
				ejbKeyGenerator = new EJBKeyGenerator(beanPair);
				ejbKeyGenerator.initKeyGenerator();
			} catch (Exception ex) {
				throw new EJBSQLGeneratorException("exception occurred during initialization of key generator", ex);
			}
		}
		
		if (creatingTable != null) {
			generateCreateTableSQL(); 
		}
		
		// Drop SQL serves both forced re-creation and table dropping, so either condition builds
		// the remover.
		if((creatingTable != null && creatingTable.getForceCreatingTable() != null) || deletingTable) {
			generateDeleteTableSQL();
		}
		
		generateEJBCreateSQL();		
		generateEJBRemoveSQL();
		generateEJBLoadSQL();
		generateEJBStoreSQL();
		generateEJBFindSQLs();
		generateCachingSQL();
		generateEJBTableCheckSQL();		
	}
	
	/**
	 * For each managed CMR field, finds CMP fields mapped to its foreign-key columns and enforces
	 * the sharing rules: no non-key primitive CMP field, every foreign-key column matched, a CMR
	 * that allows sharing, CMP fields all key or all non-key, and no collection-valued CMR. Shared
	 * key columns make the CMR read-only; shared non-key columns make the CMP fields read-only
	 * unless the property allows changes. Each CMP RW then receives the whole index map.
	 */
	private void checkColumnSharing() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5679_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5679_LEVEL, "EJBSQLGenerator", "checkColumnSharing", JeusMessage_EJB9._5679);
		}
		
		// Maps a CMR field's RW index to the cmpFieldRWList indexes sharing its columns; only
		// relations with at least one match get an entry.
		Hashtable columnShare = new Hashtable();
		ArrayList sharedReadOnlyCMRFieldRWList = new ArrayList();
		
		for (int i = 0; i < bSchema.relations.size(); i++) {				
			RelationshipRolePair relation = (RelationshipRolePair)bSchema.relations.elementAt(i);
			
			/**
			 * not support managed join relation.
			 */
			if (relation.isManagedRelationType() == false) continue;
			
			CMRFieldRW fieldRW = relation.getFieldRW();
			Integer cmrFieldID = new Integer(fieldRW.getIndex());
			ArrayList list = null;
			ArrayList cmpFieldRWs = null;
						
			String[] fkeyColNames = relation.getFkeyColNames();
			
			// find cmp fields which are sharing the same column.
			for (int j = 0; j < fkeyColNames.length; j++) {
				for (int k = 0; k < cmpFieldRWList.size(); k++) {
					CMPFieldRW cmpFieldRW = cmpFieldRWList.get(k);
					
					// Columns match by exact, case-sensitive name; a foreign-key column mapped by
					// two CMP fields adds two entries.
					if (fkeyColNames[j].equals(cmpFieldRW.getColName())) {
						// primitive type cmp field cannot be shared with cmr field.
						if (! cmpFieldRW.isPrimaryKeyField() && cmpFieldRW.isPrimitive()) {
							if (logger.isLoggable(JeusMessage_EJB9._5680_LEVEL)) {
								logger.logp(JeusMessage_EJB9._5680_LEVEL, "EJBSQLGenerator", "checkColumnSharing", JeusMessage_EJB9._5680, new Object[] {cmpFieldRW.fieldName, relation.getCMRFieldName(), relation});
							}							
							throw new EJBSQLGeneratorException("Primitive type cmp fields cannot be shared with a cmr field : " +
								cmpFieldRW.fieldName + ", " + relation.getCMRFieldName() + " of " + relation);
						}
						
						// Both lists are created on the first match, so a relation without shared
						// columns leaves no entry in columnShare.
						if (list == null) {
							list = new ArrayList();
							columnShare.put(cmrFieldID, list);
							cmpFieldRWs = new ArrayList();
						}
						
						list.add(new Integer(k));
						cmpFieldRWs.add(cmpFieldRW);
					}
				}
			}
			
			if (list != null) {
				// Partial sharing is rejected: with foreign-key columns A and B where only A
				// matches a CMP field, the list has 1 entry against 2 columns and the step fails.
				if (list.size() != fkeyColNames.length) {
					throw new EJBSQLGeneratorException(JeusMessage_EJB11._7133, new String[]{relation.getCMRFieldName(), relation.toString()});
				}
				
				if (fieldRW.isSharableWithCMPField() == false) {
					throw new EJBSQLGeneratorException("CMR field whose primary key field type is a primitive type cannot be shared with CMP field : " +
						relation.getCMRFieldName());					
				}
				
				// The first shared CMP field decides whether the group is key or non-key; each
				// following one must agree with it.
				boolean isPrimaryKeyField = ((CMPFieldRW)cmpFieldRWs.get(0)).isPrimaryKeyField();
				
				// check whether the primary-key cmp fields cannot be shared with non-primary-key cmr fields.
				for (int j = 1; j < cmpFieldRWs.size(); j++) {
					CMPFieldRW cmpFieldRW = (CMPFieldRW)cmpFieldRWs.get(j);
					
					if (cmpFieldRW.isPrimaryKeyField()) {
						if (isPrimaryKeyField == false) {
							throw new EJBSQLGeneratorException(
								"If a cmp field shared with a cmr field is a primary key field, all cmp fields should be primary key fields : " +
								cmpFieldRW.fieldName + ", " + relation.getCMRFieldName() + " of  " + relation);							
						}
					} else {
						if (isPrimaryKeyField) {
							throw new EJBSQLGeneratorException("If a cmp field shared with a cmr field is a non-primary key field, all cmp fields should be non-primary key fields : " +
								cmpFieldRW.fieldName + ", " + relation.getCMRFieldName() + " of " + relation);							
						}
					}
				}
				
				if (fieldRW.isCollection) {
					throw new EJBSQLGeneratorException(
						"A collection-valued cmr field cannot be shared with cmp fields : " + fieldRW.fieldName + " of " + relation);
				}
				
				// Records which CMP RWs back this CMR field before the read-only choice below.
				fieldRW.setSharedCMPFieldRWIndex(cmpFieldRWs);
				
				// if the FK colsumns are primary key. the cmrField should be read-only.
				// otherwise.. the FK colsumns should be read-only. 
				if (isPrimaryKeyField) {
					fieldRW.setReadOnly();
					sharedReadOnlyCMRFieldRWList.add(fieldRW);
				} else {
					// With ALLOW_MODIFY_SHARED_CMP_CMR set, shared non-key CMP fields stay
					// writable alongside the CMR field.
					if (! JeusEJBProperties.ALLOW_MODIFY_SHARED_CMP_CMR) {
						for (int j = 0; j < cmpFieldRWs.size(); j++) {
							CMPFieldRW cmpFieldRW = (CMPFieldRW)cmpFieldRWs.get(j);
							cmpFieldRW.setReadOnly();
						}
					}
				}
			}
		}
		
		for (int k = 0; k < cmpFieldRWList.size(); k++) {
			// The cast assumes CMP 2.0 RWs; this method is only called when cmpVersion is 2.
			CMPFieldRWForCMP20 cmpFieldRW = (CMPFieldRWForCMP20)cmpFieldRWList.get(k);
			cmpFieldRW.setSharedCMRFieldIndex(columnShare);
		}
		
		// CMRFieldRW.dummyArray serves as the toArray type template; the result is what
		// updateEJBDBInfo hands to the descriptor.
		sharedReadOnlyCMRFieldRWs = (CMRFieldRW[])sharedReadOnlyCMRFieldRWList.toArray(CMRFieldRW.dummyArray);
	}

	/**
	 * Creates the version-specific table creator and lets it read this generator's state; any
	 * failure is wrapped with the creator's own message.
	 */
	private void generateCreateTableSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5681_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5681_LEVEL, "EJBSQLGenerator", "generateCreateTableSQL", JeusMessage_EJB9._5681);
		}
		
		try {
			tableCreator = factory.createEJBTableCreator();
			tableCreator.initTableCreator(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5682_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5682_LEVEL, "EJBSQLGenerator", "generateCreateTableSQL", JeusMessage_EJB9._5682, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5682, ex);
		}
	
		if (logger.isLoggable(JeusMessage_EJB9._5683_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5683_LEVEL, "EJBSQLGenerator", "generateCreateTableSQL", JeusMessage_EJB9._5683);
		}
	}

	/**
	 * Same pattern for the table remover, which generateSQL builds only for forced re-creation or
	 * table dropping.
	 */
	private void generateDeleteTableSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5684_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5684_LEVEL, "EJBSQLGenerator", "generateDeleteTableSQL", JeusMessage_EJB9._5684);
		}
		
		try {
			tableRemover = factory.createEJBTableRemover();
			tableRemover.initTableRemover(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5685_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5685_LEVEL, "EJBSQLGenerator", "generateDeleteTableSQL", JeusMessage_EJB9._5685, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5685, ex);
		}
		
		if (logger.isLoggable(JeusMessage_EJB9._5686_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5686_LEVEL, "EJBSQLGenerator", "generateDeleteTableSQL", JeusMessage_EJB9._5686);
		}
	}
	
	/**
	 * The loader gets the key RWs and all non-key RWs, LOB fields included, as arrays taken at
	 * this point.
	 */
	private void generateEJBLoadSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5687_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5687_LEVEL, "EJBSQLGenerator", "generateEJBLoadSQL", JeusMessage_EJB9._5687);
		}
		
		try {
			ejbLoader = factory.createEJBLoader();
			ejbLoader.cmPkeyFieldRWs = pkeyCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			ejbLoader.cmNPkeyFieldRWs = nonPkeyCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			ejbLoader.initLoader(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5688_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5688_LEVEL, "EJBSQLGenerator", "generateEJBLoadSQL", JeusMessage_EJB9._5688, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5688, ex);
		}
		
		if (logger.isLoggable(JeusMessage_EJB9._5689_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5689_LEVEL, "EJBSQLGenerator", "generateEJBLoadSQL", JeusMessage_EJB9._5689);
		}
	}

	/**
	 * The storer's in-table array combines the non-LOB non-key CMP RWs with, for CMP 2.0, the RW
	 * of every managed CMR field in relation order; LOB and key RWs go in separate arrays.
	 * Join-relation CMR RWs are passed separately and only for CMP 2.0, so for CMP 1.x
	 * joinRelationFieldRWs is not set here.
	 */
	private void generateEJBStoreSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5690_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5690_LEVEL, "EJBSQLGenerator", "generateEJBStoreSQL", JeusMessage_EJB9._5690);
		}
		
		try {
			ejbStorer = factory.createEJBStorer();

			// A new list is built so adding CMR RWs leaves nonPkeyNormalCmpFieldRWList unchanged.
			ArrayList<FieldRW> fieldRWlist = new ArrayList<FieldRW>(nonPkeyNormalCmpFieldRWList);
			
			// collects cmr field rw - M:1 or 1:1
            if (cmpVersion == 2) {
                for (int i = 0; i < bSchema.relations.size(); i++) {
                    RelationshipRolePair relation = (RelationshipRolePair) bSchema.relations.elementAt(i);
                    if (relation.isManagedRelationType()) {
                        fieldRWlist.add(relation.getFieldRW());
                    }
                }
            }
			
			ejbStorer.cmNPkeyNormalFieldRWsInBeanTable = fieldRWlist.toArray(new FieldRW [] {});
			
			ejbStorer.cmNPkeyClobFieldRWs = nonPkeyClobCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			
			ejbStorer.cmNPkeyBlobFieldRWs = nonPkeyBlobCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			
			ejbStorer.cmPkeyFieldRWs = pkeyCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			
	         // just collects cmr field rw - 1:M
	        if (cmpVersion == 2) {
	            ArrayList relationFieldRWs = new ArrayList();
	            for (int i = 0; i < bSchema.relations.size(); i++) {
	                RelationshipRolePair relation = (RelationshipRolePair) bSchema.relations.elementAt(i);
	                if (relation.isManagedJoinRelation()) {
	                    relation = (RelationshipRolePair) bSchema.relations.elementAt(i);
	                    relationFieldRWs.add(relation.getFieldRW());
	                }
	            }
	            ejbStorer.joinRelationFieldRWs = (CMRFieldRW[]) relationFieldRWs.toArray(CMRFieldRW.dummyArray);
	        }
	        ejbStorer.initStorer(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5691_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5691_LEVEL, "EJBSQLGenerator", "generateEJBStoreSQL", JeusMessage_EJB9._5691, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5691, ex);
		}
		
		if (logger.isLoggable(JeusMessage_EJB9._5692_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5692_LEVEL, "EJBSQLGenerator", "generateEJBStoreSQL", JeusMessage_EJB9._5692);
		}
	}
		
	/**
	 * The creator gets key RWs only when LOB fields exist, the LOB arrays, the managed CMR RWs for
	 * CMP 2.0, and the normal fields to insert. Example: key id, field name and a BLOB photo under
	 * a tested vendor give normal fields id and name; with a key generated after the insert they
	 * shrink to name.
	 */
	private void generateEJBCreateSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5693_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5693_LEVEL, "EJBSQLGenerator", "generateEJBCreateSQL", JeusMessage_EJB9._5693);
		}
		
		try {
			ejbCreator = factory.createEJBCreator();

			if (this.nonPkeyClobCmpFieldRWList.size() != 0 || this.nonPkeyBlobCmpFieldRWList.size() != 0) {
				ejbCreator.cmPkeyFieldRWs = pkeyCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			}
			
			ejbCreator.cmNPkeyClobFieldRWs = nonPkeyClobCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			
			ejbCreator.cmNPkeyBlobFieldRWs = nonPkeyBlobCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			
			if (cmpVersion == 2) {
				// added field rw for n:m relationship.
				ArrayList cmrFieldList = new ArrayList();
				
				for (int i = 0; i < bSchema.relations.size(); i++) {
					RelationshipRolePair relation = (RelationshipRolePair)bSchema.relations.elementAt(i);
					if (relation.isManagedRelationType()) {
						cmrFieldList.add(relation.getFieldRW());
					}
				}
	
				ejbCreator.managableCMRFieldList = (CMRFieldRW[])cmrFieldList.toArray(CMRFieldRW.dummyArray);
			}
			
			// ejbKeyGenerator is non-null whenever isAutoPK is true, since both are set in the
			// same try in generateSQL.
			if (isAutoPK && ! ejbKeyGenerator.isGenKeyBeforeInsert()) {
				ejbCreator.cmNormalFieldRWs = nonPkeyNormalCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			} else {
				ejbCreator.cmNormalFieldRWs = normalCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			}
			
			ejbCreator.initCreator(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5694_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5694_LEVEL, "EJBSQLGenerator", "generateEJBCreateSQL", JeusMessage_EJB9._5694, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5694, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5695_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5695_LEVEL, "EJBSQLGenerator", "generateEJBCreateSQL", JeusMessage_EJB9._5695);
		}
	}
	
	/**
	 * The remover receives only the key RWs before reading the rest of this generator's state.
	 */
	private void generateEJBRemoveSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5696_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5696_LEVEL, "EJBSQLGenerator", "generateEJBRemoveSQL", JeusMessage_EJB9._5696);
		}
		
		try {
			ejbRemover = factory.createEJBRemover();

			ejbRemover.cmPkeyFIeldRWs = pkeyCmpFieldRWList.toArray(CMPFieldRW.dummyArray);
			
			ejbRemover.initRemover(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5697_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5697_LEVEL, "EJBSQLGenerator", "generateEJBRemoveSQL", JeusMessage_EJB9._5697, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5697, ex);
		}
		
		if (logger.isLoggable(JeusMessage_EJB9._5698_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5698_LEVEL, "EJBSQLGenerator", "generateEJBRemoveSQL", JeusMessage_EJB9._5698);
		}
	}
	
	/**
	 * The finder gets the resolved Methods, whether the key is single-value, the key-class RWs and
	 * the key class; for a single key its only RW carries no field name.
	 */
	private void generateEJBFindSQLs() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5699_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5699_LEVEL, "EJBSQLGenerator", "generateEJBFindSQLs", JeusMessage_EJB9._5699);
		}
		
		try {
			ejbFinder = factory.createEJBFinder();
			ejbFinder.findMethods = (Method[])findMethods.toArray(new Method[0]);
			ejbFinder.isPkeyField = isSinglePrimaryKey;
			ejbFinder.pkeyClassFieldRWs = pkeyFieldRWList.toArray(ClassFieldRW.dummyArray);
			ejbFinder.pkeyClass = pkeyClass;
			ejbFinder.initFinder(this);
		} catch(Throwable ex) {
			if (logger.isLoggable(JeusMessage_EJB9._5700_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5700_LEVEL, "EJBSQLGenerator", "generateEJBFindSQLs", JeusMessage_EJB9._5700, ex);
			}
			throw new EJBSQLGeneratorException(JeusMessage_EJB9._5700, ex);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5701_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5701_LEVEL, "EJBSQLGenerator", "generateEJBFindSQLs", JeusMessage_EJB9._5701);
		}
	}

	/**
	 * Failures here and in generateEJBTableCheckSQL are not wrapped locally and surface through
	 * generateSQLs. The cacher receives every CMP RW plus the same key data as the finder.
	 */
	private void generateCachingSQL() throws EJBSQLGeneratorException {
		if (logger.isLoggable(JeusMessage_EJB9._5702_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5702_LEVEL, "EJBSQLGenerator", "generateCachingSQL", JeusMessage_EJB9._5702);
		}
		
		ejbCacher = factory.createEJBCacher();
		
		ejbCacher.cmFieldRWs = cmpFieldRWList.toArray(CMPFieldRW.dummyArray);
		ejbCacher.cmPkeyFieldRWs = pkeyCmpFieldRWList.toArray(CMPFieldRW.dummyArray);		
		ejbCacher.pkeyClassFieldRWs = pkeyFieldRWList.toArray(ClassFieldRW.dummyArray);	
		ejbCacher.isPkeyField = isSinglePrimaryKey;	
		ejbCacher.pkeyClass = pkeyClass;
		ejbCacher.initCacher(this);	
		
		if (logger.isLoggable(JeusMessage_EJB9._5703_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5703_LEVEL, "EJBSQLGenerator", "generateCachingSQL", JeusMessage_EJB9._5703);
		}
	}
		
	/**
	 * The table checker receives every CMP RW and the bean table name.
	 */
	private void generateEJBTableCheckSQL() {
		if (logger.isLoggable(JeusMessage_EJB9._5704_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5704_LEVEL, "EJBSQLGenerator", "generateEJBTableCheckSQL", JeusMessage_EJB9._5704);			
		}
		ejbTableChecker = factory.createEJBTableChecker();
		ejbTableChecker.cmFieldRWs = cmpFieldRWList.toArray(CMPFieldRW.dummyArray);
		ejbTableChecker.beanTableName = tableName;
		ejbTableChecker.initTableChecker(this);			
		
		if (logger.isLoggable(JeusMessage_EJB9._5705_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5705_LEVEL, "EJBSQLGenerator", "generateEJBTableCheckSQL", JeusMessage_EJB9._5705);
		}
	}
	
	/**
	 * Pushes the collected state to the descriptor's container-side setters. The table creator,
	 * table remover and key generator are null when their conditions in generateSQL were false,
	 * and sharedReadOnlyCMRFieldRWs is null for CMP 1.x.
	 */
	private void updateEJBDBInfo() {
		beanPair.setCMFieldsForContainer(cmpFieldList);
		beanPair.setCMPkeyFieldsForContainer(pkeyCmpFieldList);
		beanPair.setFindSQLsForContainer(findSQLs);
		beanPair.setSharedReadOnlyCMRFieldRWsForContainer(sharedReadOnlyCMRFieldRWs);
		
		beanPair.setEJBTableCreatorForContainer(tableCreator);
		beanPair.setEJBTableRemoverForContainer(tableRemover);
		beanPair.setEJBCreatorForContainer(ejbCreator);
		beanPair.setEJBLoaderForContainer(ejbLoader);
		beanPair.setEJBStorerForContainer(ejbStorer);
		beanPair.setEJBRemoverForContainer(ejbRemover);
		beanPair.setEJBFinderForContainer(ejbFinder);
		beanPair.setEJBCacherForContainer(ejbCacher);
		beanPair.setEJBTableCheckerForContainer(ejbTableChecker);		
		beanPair.setEJBKeyGeneratorForContainer(ejbKeyGenerator);		
	}
		
	public int getCMFieldIndex(Object object) {
		return (0);
	}
	
	/**
	 * Compares the argument, exactly and case-sensitively, with the fieldName of each CMP RW first
	 * and then of each managed CMR RW, so a CMP field wins on a name clash; returns null when
	 * nothing matches.
	 */
	public FieldRW getFieldRWByFieldName(String methodName) {	
		for (int i = 0; i < cmpFieldRWList.size(); i++) {
			CMPFieldRW fieldRW = cmpFieldRWList.get(i);
			if (fieldRW.fieldName.equals(methodName)) return fieldRW;
		}
		
		for (int i = 0; i < bSchema.relations.size(); i++) {
			RelationshipRolePair relation = (RelationshipRolePair)bSchema.relations.elementAt(i);
			if (relation.isManagedRelationType()) {
				CMRFieldRW fieldRW = relation.getFieldRW();
				if (fieldRW.fieldName.equals(methodName)) return fieldRW;
			}
		}
		return null;
	}
}
