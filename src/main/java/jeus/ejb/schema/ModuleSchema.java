/*
 * Builds the persistence schema of one EJB module for its container-managed entity beans.
 * generateModuleSchema sorts bean descriptors into a CMP 2 table and a CMP 1 table of BeanSchema
 * objects and attaches each relationship role to its bean's schema. It then runs a fixed series of
 * passes over both tables: key and data analysis, CMR field and foreign key setup, column sharing,
 * relation managers and finders, SQL generation, base class generation and DB info updates. The
 * order is required, because relations need every CMP 2 schema registered and CMR setup reads the
 * primary key info that analysis left on the target bean's generator. Once the schema is built,
 * lookup methods answer queries by bean name or abstract schema name.
 */
package jeus.ejb.schema;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.compiler.EJBPkeyGenerator;
import jeus.ejb.compiler.JavaCompilerInvoker;
import jeus.ejb.container.RelationManager;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.ejbserver.FailedBeanInfo;
import jeus.ejb.schema.cmp20.EJBDynamicFinder;
import jeus.service.archive.ArchiveClassLoader;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB9;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.CMEntityBeanPair;
import jeus.xml.binding.ejbHelper.RelationPair;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

/**
 * Every BeanSchema and EJBDynamicFinder built here receives this instance in its constructor, so
 * each one holds a reference back to the whole module.
 */
public class ModuleSchema {
	private static final JeusLogger logger = JeusLogger
			.getLogger("jeus.ejb.schema.ModuleSchema");

	/*
	 * Local interfaces assigned to CMP2 beans that take part in relations but declare no local home
	 */
	public final static String defaultLocalHomeClassName = "jeus.ejb.bean.objectbase.DefaultLocalHome";
	public final static String defaultLocalObjectClassName = "jeus.ejb.bean.objectbase.DefaultLocalObject";

	/**
	 * Bean schemas of the CMP entity beans, keyed by bean name
	 */
	public Hashtable entitiesCMP2 = new Hashtable();
	/**
	 * CMP 1 schemas, keyed by bean name; only beans whose CMP version is not greater than 1 land
	 * here, and they never receive relation roles.
	 */
	public Hashtable entitiesCMP1 = new Hashtable();

	/**
	 * The name, both archives and the loader are stored unchanged and passed to each BeanSchema;
	 * the name also goes to analyzeDataSchema and to CMR field hashes.
	 */
	private String moduleName;
	private FileArchive tempArchive;
	private ArchiveClassLoader loader;
	private FileArchive jarArchive;

	/**
	 * Only stores its arguments; both tables stay empty until generateModuleSchema runs.
	 */
	public ModuleSchema(String mName, FileArchive jarFile, FileArchive tempArv, ArchiveClassLoader classLoader)
	{
		if (logger.isLoggable(JeusMessage_EJB9._5851_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5851_LEVEL,
					"ModuleSchema", "<init>", JeusMessage_EJB9._5851, mName);
		}
		this.moduleName = mName;
		this.tempArchive = tempArv;
		this.jarArchive = jarFile;
		this.loader = classLoader;

		if (logger.isLoggable(JeusMessage_EJB9._5852_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5852_LEVEL,
					"ModuleSchema", "<init>", JeusMessage_EJB9._5852);
		}
	}

	/**
	 * Returns FailedBeanInfo entries only for CMP 2 beans whose key or data analysis threw while
	 * compileAllBeans was true; with compileAllBeans false the first such failure is rethrown.
	 * Errors from any other pass propagate directly. isOnlyGenerating skips relation managers,
	 * finders, SQL generation and DB info updates, but CMP 2 base classes are still generated.
	 */
	public List<FailedBeanInfo> generateModuleSchema(List<BeanPair> beanList,List<RelationPair> relationList,boolean fastDeploy,boolean compileAllBeans,boolean isOnlyGenerating,JavaCompilerInvoker compiler,EJBPkeyGenerator autoKeyGenerator) throws Exception
	{
		if (logger.isLoggable(JeusMessage_EJB9._5853_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5853_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5853, moduleName);
		}
		List failedGenBeans = new ArrayList();
		for (Iterator next = beanList.iterator(); next.hasNext();)
		{
			BeanPair desc = (BeanPair)next.next();
			// Beans that are not container-managed entities are ignored; a repeated bean name
			// replaces the earlier schema, since Hashtable.put overwrites.
			if( desc.isConManagedEntityBean() )
			{
				String ejbName = desc.getBeanName();
				// A version of 2 goes to entitiesCMP2; a version of 1 goes to entitiesCMP1.
				if( ((CMEntityBeanPair)desc).getCMPVersion() > 1)
				{
					if (logger.isLoggable(JeusMessage_EJB9._5854_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5854_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5854, ejbName);
					}
					//CMP2
					entitiesCMP2.put(ejbName, new BeanSchema((CMEntityBeanPair)desc,this,this.jarArchive,this.tempArchive,moduleName,loader,compiler));			
				}
				else
				{
					if (logger.isLoggable(JeusMessage_EJB9._5855_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5855_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5855, ejbName);
					}
					//CMP1
					entitiesCMP1.put(ejbName, new BeanSchema((CMEntityBeanPair)desc,this,this.jarArchive,this.tempArchive,moduleName,loader,compiler));			
				}
			}
		}
		
		//after all BeanSchema is initialized, load RelationShipSchema
		for(Iterator next = relationList.iterator();next.hasNext();)
			initRelationSchema((RelationPair)next.next());

		if (logger.isLoggable(JeusMessage_EJB9._5856_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5856_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5856);
		}

		// Must follow relation loading, because bSchema.relations is filled only by
		// initRelationSchema; a bean with no local home and no relations keeps its null local
		// home.
		for(Enumeration e = entitiesCMP2.elements(); e.hasMoreElements();)
		{
			BeanSchema bSchema = (BeanSchema)e.nextElement();
			BeanPair desc = bSchema.beanPair;
			if( desc.getEJBLocalHomeClassName() == null )
			{
				if( !bSchema.relations.isEmpty() )
				{
					if (logger.isLoggable(JeusMessage_EJB9._5857_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5857_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5857);
					}
					desc.setEJBLocalHomeClassName(defaultLocalHomeClassName);
					desc.setEJBLocalObjectClassName(defaultLocalObjectClassName);
					if (logger.isLoggable(JeusMessage_EJB9._5858_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5858_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5858);
					}
				}
			}
		}

		/////////////////////////////////////////////////
		// CMP2
		/////////////////////////////////////////////////
		if (logger.isLoggable(JeusMessage_EJB9._5859_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5859_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5859);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5860_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5860_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5860);
		}

		// cmp field information
		for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
		{
			String ejbName = (String)e.nextElement();
			try
			{
				if (logger.isLoggable(JeusMessage_EJB9._5861_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5861_LEVEL,
							"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5861, ejbName);
				}
				// Relations are sorted before CMR names are set and before analysis; the true flag
				// marks CMP 2 analysis, and the CMP 1 pass below passes false.
				BeanSchema bSchema = (BeanSchema)entitiesCMP2.get(ejbName);
				bSchema.sortRelations();
				bSchema.setCMRFieldName();
				bSchema.sqlGen.getPkeyFieldInfo(autoKeyGenerator,fastDeploy);
				bSchema.sqlGen.analyzeDataSchema(moduleName,true);
				if (logger.isLoggable(JeusMessage_EJB9._5862_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5862_LEVEL,
							"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5862, ejbName);
				}
			}
			catch(Exception t)
			{
				if (logger.isLoggable(JeusMessage_EJB9._5863_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5863_LEVEL,
							"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5863, t);
				}
				// The bean's schema stays in entitiesCMP2, so the later passes still visit it.
				failedGenBeans.add( new FailedBeanInfo(ejbName,t) );

				// With compileAllBeans the loop moves on to the next bean; otherwise the exception
				// ends the whole method and the collected list is lost.
				if( compileAllBeans )
				{
					if (logger.isLoggable(JeusMessage_EJB9._5864_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5864_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5864);
					}
				}
				else
					throw t;
			}
		}

		/////////////////////////////////////////////////
		// CMP1
		/////////////////////////////////////////////////
		if (logger.isLoggable(JeusMessage_EJB9._5865_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5865_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5865);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5866_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5866_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5866);
		}
		// No try block here, so a CMP 1 failure aborts the method whatever compileAllBeans says.
		for(Enumeration e = entitiesCMP1.keys(); e.hasMoreElements();)
		{
			BeanSchema bSchema = (BeanSchema)entitiesCMP1.get(e.nextElement());
			bSchema.sqlGen.getPkeyFieldInfo(autoKeyGenerator,fastDeploy);
			bSchema.sqlGen.analyzeDataSchema(moduleName,false);
		}
		////////////////////////////////////////////////////////////////////
		// Complete Resolving all of necessary table name !!!
		////////////////////////////////////////////////////////////////////
		if (logger.isLoggable(JeusMessage_EJB9._5867_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5867_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5867);
		}

		// Runs as its own pass after every CMP 2 bean is analyzed, since makeCMRFields reads the
		// target bean's pkeyClass and pkeyFieldRWList through initCMRFieldRW.
		for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
		{
			String ejbName = (String)e.nextElement();
			makeCMRFields((BeanSchema)entitiesCMP2.get(ejbName),ejbName);
		}
		// Column sharing is analyzed only after every bean's CMR fields and foreign key column
		// names are set.
		for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
		{
			String ejbName = (String)e.nextElement();
			((BeanSchema)entitiesCMP2.get(ejbName)).sqlGen.analyzeColumnSharing();
		}

		if( !isOnlyGenerating )
		{	
			for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements(); )
			{
				String ejbName = (String)e.nextElement();
				BeanSchema bSchema = (BeanSchema)entitiesCMP2.get(ejbName);
				// Copies the relation Vector in its sorted order; the CM field count handed to
				// RelationManager is the same value makeCMRFields used as the first CMR field
				// index.
				RelationshipRolePair[] rdescs = new RelationshipRolePair[bSchema.relations.size()];
				for(int k = 0 ; k < bSchema.relations.size() ; k++ )
				{
					rdescs[k] = (RelationshipRolePair)bSchema.relations.elementAt(k);
				}

				CMEntityBeanPair beanPair = bSchema.beanPair;
				RelationManager rMan = new RelationManager(rdescs,beanPair.getCMFields().size());
				beanPair.setRelationManager(rMan);
				// A dynamic finder is built only for beans with instant QL enabled, using this
				// module schema and the bean's DB vendor.
				if(beanPair.isEnableInstantQL())
				{
					if (logger.isLoggable(JeusMessage_EJB9._5868_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5868_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5868, beanPair.getBeanName());
					}
					EJBDynamicFinder finder = new EJBDynamicFinder(this,ejbName,beanPair.getDBVendor());
					beanPair.setEJBDynamicFinder(finder);
					if (logger.isLoggable(JeusMessage_EJB9._5869_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5869_LEVEL,
								"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5869, beanPair.getBeanName());
					}
				}
			}
			if (logger.isLoggable(JeusMessage_EJB9._5870_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5870_LEVEL,
						"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5870);
			}
			// CMP 1 SQL is generated before CMP 2 SQL.
			for (Enumeration e = entitiesCMP1.keys(); e.hasMoreElements();)
			{
				String ejbName = (String)e.nextElement();
				((BeanSchema)entitiesCMP1.get(ejbName)).sqlGen.generateSQLs();
			}
			// generate sql text
			if (logger.isLoggable(JeusMessage_EJB9._5871_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5871_LEVEL,
						"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5871);
			}
			if (logger.isLoggable(JeusMessage_EJB9._5872_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5872_LEVEL,
						"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5872);
			}
			for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
			{
				String ejbName = (String)e.nextElement();
				((BeanSchema)entitiesCMP2.get(ejbName)).sqlGen.generateSQLs();
			}
		}

		// Runs even when isOnlyGenerating is true; CMP 1 beans get no base class here.
		for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
		{
			String ejbName = (String)e.nextElement();
			BeanSchema bSchema = (BeanSchema)entitiesCMP2.get(ejbName);
			bSchema.sourceGen.generateCMPBaseClass(fastDeploy);
		}
		//update DBInfo
		if( !isOnlyGenerating )
		{ 
			// DB info is updated only after SQL generation has finished for every bean.
			for (Enumeration e = entitiesCMP1.keys(); e.hasMoreElements();)
			{
				String ejbName = (String)e.nextElement();
				((BeanSchema)entitiesCMP1.get(ejbName)).sqlGen.updateDBInfo();
			}
			for (Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
			{
				String ejbName = (String)e.nextElement();
				((BeanSchema)entitiesCMP2.get(ejbName)).sqlGen.updateDBInfo();
			}
		}

		if (logger.isLoggable(JeusMessage_EJB9._5873_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5873_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5873);
		}
		if (logger.isLoggable(JeusMessage_EJB9._5874_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5874_LEVEL,
					"ModuleSchema", "generateModuleSchema", JeusMessage_EJB9._5874, String.valueOf(failedGenBeans.size()));
		}
		return failedGenBeans;
	}

	/**
	 * Role 1 goes to the CMP 2 schema named by its EJB name and role 2 to its own. If role 2's
	 * bean is missing, role 1 has already been added when the exception is thrown. A relation
	 * between a bean and itself adds both roles to the same list.
	 */
	private void initRelationSchema(RelationPair relation) throws EJBServerException
	{
		if (logger.isLoggable(JeusMessage_EJB9._5875_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5875_LEVEL,
					"ModuleSchema", "initRelationSchema", JeusMessage_EJB9._5875, relation);
		}

		RelationshipRolePair desc1 = relation.getRelationshipRole1();
		RelationshipRolePair desc2 = relation.getRelationshipRole2();

		String ejbName = desc1.getEJBName();
		BeanSchema bSchema =  (BeanSchema)entitiesCMP2.get( ejbName );
		if( bSchema == null )
		{
			if (logger.isLoggable(JeusMessage_EJB9._5876_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5876_LEVEL,
						"ModuleSchema", "initRelationSchema", JeusMessage_EJB9._5876, new Object[]{ejbName, relation});
			}
			throw new EJBServerException(JeusMessage_EJB9._5876,new String[]{ejbName, relation.toString()});
		}
		bSchema.relations.add(desc1);

		ejbName = desc2.getEJBName();
		bSchema =  (BeanSchema)entitiesCMP2.get( ejbName );
		if( bSchema == null )
		{
			if (logger.isLoggable(JeusMessage_EJB9._5877_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5877_LEVEL,
						"ModuleSchema", "initRelationSchema", JeusMessage_EJB9._5877, new Object[]{ejbName, relation});
			}
			throw new EJBServerException(JeusMessage_EJB9._5877,new String[]{ejbName, relation.toString()});
		}
		bSchema.relations.add(desc2);

		if (logger.isLoggable(JeusMessage_EJB9._5878_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5878_LEVEL,
					"ModuleSchema", "initRelationSchema", JeusMessage_EJB9._5878);
		}
	}

	/**
	 * Walks the bean's roles in sorted order. Responsible roles get foreign key column names, and
	 * the column counter is threaded from one responsible role to the next. A managed relation
	 * type uses the bean's own table, and a managed join relation gets key maps on both sides plus
	 * a join table name. Every role, responsible or not, gets a CMRFieldRW, and any Throwable is
	 * rethrown as EJBServerException.
	 */
	private void makeCMRFields(BeanSchema bSchema, String ejbName) throws EJBServerException
	{
		if (logger.isLoggable(JeusMessage_EJB9._5879_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5879_LEVEL,
					"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5879, ejbName);
		}

		try
		{
			int fkeyColNum = 0;
			int fkeyTableNum = 0;
			CMEntityBeanPair beanPair = bSchema.beanPair;
			// CMR indices follow the CM fields: with 3 CM fields and 2 roles, the CMR fields get
			// indices 3 and 4.
			int cmrfieldIdx = beanPair.getCMFields().size();

			for(int k = 0 ; k < bSchema.relations.size() ; k++ )
			{
				RelationshipRolePair rdesc = (RelationshipRolePair)bSchema.relations.elementAt(k);
				if (logger.isLoggable(JeusMessage_EJB9._5880_LEVEL)) {
					logger.logp(JeusMessage_EJB9._5880_LEVEL,
							"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5880, rdesc);
				}
				BeanSchema targetBeanSchema = (BeanSchema)entitiesCMP2.get(rdesc.getTargetEJBName());
				CMEntityBeanPair targetBeanPair = targetBeanSchema.beanPair;
				if( rdesc.isResponsibleRelation() )
				{
					fkeyColNum = setFkeyColNames(targetBeanPair,rdesc,fkeyColNum);

					if( rdesc.isManagedRelationType() )
					{
						String tableName = beanPair.getTableName();
						if (logger.isLoggable(JeusMessage_EJB9._5881_LEVEL)) {
							logger.logp(JeusMessage_EJB9._5881_LEVEL,
									"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5881);
						}
						rdesc.setRelationTableName(tableName);
					}
					else if( rdesc.isManagedJoinRelation() )
					{
						// This bean's primary key fields are mapped on this role and the target's
						// on the paired role.
						setMyFkeyColNames(beanPair,rdesc);
						setMyFkeyColNames(targetBeanPair,rdesc.getPair());
						// fkeyTableNum grows only for join relations, so a bean's generated join
						// tables are numbered 0, 1 and so on in role order.
						String tableName = getTableName(rdesc,ejbName,fkeyTableNum);
						fkeyTableNum++;
						if (logger.isLoggable(JeusMessage_EJB9._5882_LEVEL)) {
							logger.logp(JeusMessage_EJB9._5882_LEVEL,
									"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5882, tableName);
						}
						rdesc.setRelationTableName(tableName);
					}
				}
				else
				{
					if (logger.isLoggable(JeusMessage_EJB9._5883_LEVEL)) {
						logger.logp(JeusMessage_EJB9._5883_LEVEL,
								"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5883);
					}
				}

				CMRFieldRW frw = new CMRFieldRW(); 
				// The returned index is fed back in, so each role takes the next free slot.
				cmrfieldIdx = initCMRFieldRW(beanPair.getModuleName(),cmrfieldIdx,frw,rdesc,targetBeanSchema.sqlGen);
				rdesc.setFieldRW(frw);
			}
		}
		catch(Throwable t)
		{
			if (logger.isLoggable(JeusMessage_EJB9._5884_LEVEL)) {
				logger.logp(JeusMessage_EJB9._5884_LEVEL,
						"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5884, ejbName, t);
			}
			throw new EJBServerException(JeusMessage_EJB9._5884,ejbName,t);
		}

		if (logger.isLoggable(JeusMessage_EJB9._5885_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5885_LEVEL,
					"ModuleSchema", "makeCMRFields", JeusMessage_EJB9._5885);
		}
	}

	/**
	 * Fills the accessor from the role and from the target bean's SQL generator, and returns the
	 * index the next CMR field should use.
	 */
	private int initCMRFieldRW(String moduleName,int cmrfieldIdx,CMRFieldRW frw,RelationshipRolePair rdesc,EJBSQLGenerator dbInfo)
	{
		if (logger.isLoggable(JeusMessage_EJB9._5886_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5886_LEVEL,
					"ModuleSchema", "initCMRFieldRW", JeusMessage_EJB9._5886, rdesc.getTargetEJBName());
		}
		
		// Post-increment stores the current index and returns it plus one: an input of 3 gives
		// fieldIdx 3 and a return of 4.
		frw.fieldIdx = cmrfieldIdx++;
		// Sum of two String hash codes; int overflow wraps silently.
		frw.pairInterfaceHash = (moduleName.hashCode() + rdesc.getTargetEJBName().hashCode());
		frw.isCollection = rdesc.isMultipleRelationType();
		frw.type = rdesc.getRelationType();
		if( frw.isCollection )
			frw.isSet = rdesc.isSet();

		// A single-field primary key leaves keyClass null; a composite key uses the target's key
		// class.
		if( dbInfo.isSinglePrimaryKey )
			frw.keyClass = null;
		else
			frw.keyClass = dbInfo.pkeyClass;
		// Typed copy of the target's primary key field accessors.
		frw.keyClassFieldRWs = dbInfo.pkeyFieldRWList.toArray(ClassFieldRW.dummyArray);
		// Column names are taken from the role only for managed relation types; for other types
		// the field keeps its initial value.
		if( rdesc.isManagedRelationType() )
		{
			frw.keyClassColNames = rdesc.getFkeyColNames();
		}
		frw.moduleName = moduleName;
		frw.beanName = rdesc.getTargetEJBName();
		frw.fieldName = rdesc.getCMRFieldName();
		if (logger.isLoggable(JeusMessage_EJB9._5887_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5887_LEVEL,
					"ModuleSchema", "initCMRFieldRW", JeusMessage_EJB9._5887);
		}

		return cmrfieldIdx;
	}

	/**
	 * A configured relation table name is kept. Otherwise the name is built from the bean name,
	 * "ft" and the counter, and only the last 15 characters are kept. For example, "Dept" with
	 * counter 1 gives "Deptft1", and "OrderLineItemBean" with counter 0 gives 20 characters,
	 * trimmed to "LineItemBeanft0".
	 */
	private String getTableName(RelationshipRolePair rdesc,String ejbName,int fkeyTableNum)
	{
		if (logger.isLoggable(JeusMessage_EJB9._5888_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5888_LEVEL,
					"ModuleSchema", "getTableName", JeusMessage_EJB9._5888);
		}
		String tableName = rdesc.getRelationTableName();
		if( tableName == null )
		{
			tableName = ejbName + "ft" + fkeyTableNum;
			if( tableName.length() > 15 )
			{
				tableName = tableName.substring( tableName.length()-15 );
			}
		}
		if (logger.isLoggable(JeusMessage_EJB9._5889_LEVEL)) {
			logger.logp(JeusMessage_EJB9._5889_LEVEL,
					"ModuleSchema", "getTableName", JeusMessage_EJB9._5889, tableName);
		}
		return tableName;
	}

	// fkey column names will be stored in the RelationshipRolePair
	private void setMyFkeyColNames(CMEntityBeanPair beanPair,RelationshipRolePair rdesc) throws JAXBException
	{
		rdesc.arrangeMyFkeyMap(beanPair.getCMPkeyFields());
	}

	// fkey column names will be stored in the RelationshipRolePair
	private int setFkeyColNames(CMEntityBeanPair targetBeanPair,RelationshipRolePair rdesc,int fkeyColNum) throws JAXBException
	{
		List cmPkeyFields= targetBeanPair.getCMPkeyFields();
		// Passes on arrangeFkeyMap's result, which makeCMRFields uses as the counter for the next
		// responsible role of the same bean.
		return rdesc.arrangeFkeyMap(cmPkeyFields,fkeyColNum);
	}

	/**
	 * Any version other than 1 reads the CMP 2 table; an unknown name returns null.
	 */
	public BeanSchema getBeanSchema(String ejbName,int cmpVersion)
	{
		if( cmpVersion == 1 )
			return (BeanSchema)entitiesCMP1.get(ejbName);

		return (BeanSchema)entitiesCMP2.get(ejbName);
	}

	public EJBSQLGenerator getTargetBeanDBInfo(RelationshipRolePair relation)
	{
		// Precondition: the target bean name must be in entitiesCMP2, as there is no null check
		// before .sqlGen.
		return ((BeanSchema)entitiesCMP2.get(relation.getTargetEJBName())).sqlGen;
	}

	/**
	 * Exact, case-sensitive match; the first hit in Hashtable enumeration order is returned, or
	 * null if none matches.
	 */
	public BeanSchema getBeanSchemaForAbstractSchemaName(String abstractName)
	{
		for(Enumeration e = entitiesCMP2.elements(); e.hasMoreElements();)
		{
			BeanSchema bs = (BeanSchema)e.nextElement();
			if( bs.beanPair.getSchemaName().equals(abstractName) )
				return bs;
		}
		return null;
	}

	public boolean isAbstractSchemaName(String name)
	{
		for(Enumeration e = entitiesCMP2.elements(); e.hasMoreElements();)
		{
			BeanSchema bs = (BeanSchema)e.nextElement();
			// Only the stored schema name is lower-cased, so a match needs the caller to pass an
			// already lower-cased name.
			if( bs.beanPair.getSchemaName().toLowerCase().equals(name) )
				return true;
		}
		return false;
	}

	public boolean isBeanName(String newVarName)
	{
		for(Enumeration e = entitiesCMP2.keys(); e.hasMoreElements();)
		{
			// Same rule for bean names: the key is lower-cased but newVarName is compared as
			// given.
			if( ((String)e.nextElement()).toLowerCase().equals(newVarName))
				return true;
		}
		return false;
	}

	public String getModuleName() {
		return moduleName;
	}

	/**
	 * Returns the class loader given to the constructor, the same one handed to every BeanSchema.
	 */
	public ArchiveClassLoader getLoader(){
		return loader;
	}
}
