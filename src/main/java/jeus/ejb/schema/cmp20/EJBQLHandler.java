/*
 * Turns one EJB QL query into SQL and an EJBSelector. generate records the method and query, sets
 * flags from the method's return type, parses the query, and passes itself to the validation and
 * SQL-building visitors. It then fills the selector's SQL, output field and parameter mapping. A
 * null method marks an instant query that returns a collection and binds no parameters.
 */
package jeus.ejb.schema.cmp20;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import jeus.ejb.persistence.database.SQLTypeTable;
import jeus.ejb.schema.AbstractSchemaHandlerFactory;
import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.ClassFieldRW;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.FieldRW;
import jeus.ejb.schema.ModuleSchema;
import jeus.ejb.schema.ejbql.SQLBuilderVisitor;
import jeus.ejb.schema.ejbql.ValidationVisitor;
import jeus.ejb.schema.ejbql.element.EJBQLParseException;
import jeus.ejb.schema.ejbql.element.EJBQLQuery;
import jeus.ejb.schema.ejbql.parser.EJBQLParser;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBQLHandler 
{
	public ModuleSchema mSchema;
	public String ejbName;
	public Method m;
	public String ejbQL;
	public String dbVendor;
	/**
	 * The parsed query; generate replaces it with the SQL builder's result.
	 */
	public EJBQLQuery sentence;
	/**
	 * Receives the generated SQL and parameter mapping; generate returns its sql.
	 */
	public EJBSelector ejbSelector;
	public Hashtable idTable;
	public boolean isReturnTypeRemote;
	public int idenIdx;
	public boolean isFind;	// find...(...) or ()
	public boolean isCollection;
	public boolean isSet;
	private static final AbstractSchemaHandlerFactory factory
		= AbstractSchemaHandlerFactory.createSchemaHandlerFactory(2);
	public boolean isResultSet;
		
	public EJBQLHandler()
	{
		ejbSelector = new EJBSelector();
		idTable = new Hashtable();
	}
	
	public String generate(ModuleSchema mSchema,
			String ejbName, Method m, String ejbQL,
			boolean isReturnTypeRemote, String dbVendor)
		throws EJBSQLGeneratorException
	{
		try
		{
			this.mSchema = mSchema;
			this.ejbName = ejbName;
			this.m = m;
			this.ejbQL = ejbQL;
			this.isReturnTypeRemote = isReturnTypeRemote;
			this.dbVendor = dbVendor;
			
			// An instant query counts as a find returning a collection. Otherwise a find is
			// recognised by its name prefix, and Collection, Set or ResultSet return types set the
			// flags. ResultSet also makes the selector hand back the raw result.
			if (m == null)
				isFind = isCollection = true;
			else
			{
				isFind = m.getName().startsWith("find");
				Class returnType = m.getReturnType();
				if (Collection.class.isAssignableFrom(returnType)) {
					isCollection = true;
					if (Set.class.isAssignableFrom(returnType))
						isSet = true;
				}
				else if (ResultSet.class.isAssignableFrom(returnType)) {
					isResultSet = true;
					ejbSelector.setResultSet();
				}
			}
			
			sentence = EJBQLParser.parse(ejbQL);
			
			ValidationVisitor validation = new ValidationVisitor(sentence, this);
			// Validation runs before SQL building, so an invalid query fails before any SQL is
			// produced.
			validation.validate();
			
			SQLBuilderVisitor builder = new SQLBuilderVisitor(sentence, this, dbVendor);
			sentence = builder.generateSQL();
			ejbSelector.sql = sentence.getSQL();
			
			BeanSchema bschema = mSchema.getBeanSchema(ejbName, 2);
			// FOR UPDATE is appended only when the bean asks for write-locking finds.
			if (bschema.beanPair.isWriteLockingFindNeeded())
				ejbSelector.sql += "FOR UPDATE";
			
			ejbSelector.outField = sentence.getOutField();
			// Instant queries bind nothing, so the selector gets empty index and field arrays.
			if (m == null) {
				ejbSelector.inputIdx = new int[0];
				ejbSelector.inFields = FieldRW.dummyArray;
			}
			else {
				// inputIdx keeps placeholder order, while inFields is indexed by method parameter
				// position and sized to the parameter count. An index list {1,0} binds args[1]
				// first, then args[0]; parameters the query never uses stay null.
				ArrayList inputIdxList = sentence.getParamIndexList();
				ArrayList inputFieldRWList = sentence.getParamFieldRWList();
				ejbSelector.inputIdx = new int[inputIdxList.size()];
				ejbSelector.inFields = new FieldRW[m.getParameterTypes().length];
				for (int i = 0; i < inputIdxList.size(); i ++) {
					int inputIndex = (Integer) inputIdxList.get(i);
					ejbSelector.inputIdx[i] = inputIndex;
					ejbSelector.inFields[inputIndex] = (FieldRW) inputFieldRWList.get(i);
				}
				// Every referenced parameter must have a field accessor; the message carries the
				// placeholder position i.
				for (int i = 0; i < ejbSelector.inputIdx.length; i ++) {
					if (ejbSelector.inFields[ejbSelector.inputIdx[i]] == null)
						throw new EJBSQLGeneratorException(JeusMessage_EJB11._7156, Integer.toString(i));
				}
			}
		} catch (Throwable t) {
			// Any failure, including parse and validation errors, is wrapped with the method text
			// (empty for instant queries) and the query.
			throw new EJBSQLGeneratorException(JeusMessage_EJB11._7157,
					new String[]{(m == null) ? "" : m.toString(), ejbQL}, t);
		}
		
		return ejbSelector.sql;
	}
	
	/**
	 * Instant queries report Collection.
	 */
	public Class getReturnType()
	{
		if (m == null)
			return Collection.class;
		else
		return m.getReturnType();
	}
	
	/**
	 * Requires a method; for instant queries m is null.
	 */
	public Class[] getParameterTypes()
	{
		return m.getParameterTypes();
	}
	
	public boolean isInstantQL()
	{
		return m == null;
	}

	/**
	 * Linear search by field name; returns null when no CMP field matches.
	 */
	public CMPFieldRW getCMPField(BeanSchema bSchema, String cmpFieldName)
	{
		ArrayList list = bSchema.cmFieldRWs;
		int size = list.size();
		for(int i=0; i < size; i++)
		{
			CMPFieldRW frw = (CMPFieldRW)list.get(i);
			if(frw.fieldName.equals(cmpFieldName))
			{
				return frw;
			}
		}

		return null;
	}

	/**
	 * Linear search by CMR field name; returns null when no relation role matches.
	 */
	public RelationshipRolePair getDescriptorForCMRField(BeanSchema bSchema, String cmrFieldName)
	{
		Enumeration e = bSchema.relations.elements();
		RelationshipRolePair rDesc = null;
		
		while(e.hasMoreElements())
		{
			rDesc = (RelationshipRolePair)e.nextElement();
			if(rDesc.getCMRFieldName().equals(cmrFieldName))
				return rDesc;
		}

		return null;
	}

	/**
	 * Only beans in entitiesCMP2 are found; an unknown name is reported as a parse error.
	 */
	public BeanSchema getBeanSchema(String ejbName) throws EJBQLParseException
	{
		BeanSchema bSchema = (BeanSchema)mSchema.entitiesCMP2.get(ejbName);
		if(bSchema == null)
			throw new EJBQLParseException(JeusMessage_EJB11._7158,ejbName);
		return bSchema;
	}

	/**
	 * With a schema, key info comes from that bean's SQL generator, and keyClass stays null for a
	 * single-column primary key. Without one, key class, key accessors, module and bean name are
	 * copied from cmrField, which must then be non-null.
	 */
	public CMRFieldRW createCMRFieldRW(BeanSchema bSchema, CMRFieldRW cmrField)
	{
		CMRFieldRW frw = new CMRFieldRW();
		if (bSchema != null)
		{
			EJBSQLGenerator dbInfo = bSchema.sqlGen;
			
			if (dbInfo.isSinglePrimaryKey)
				frw.keyClass = null;
			else
				frw.keyClass = dbInfo.pkeyClass;

			frw.keyClassFieldRWs = dbInfo.pkeyFieldRWList.toArray(ClassFieldRW.dummyArray);
			frw.moduleName = mSchema.getModuleName();
			frw.beanName = bSchema.beanPair.getBeanName();
		}
		else
		{
			frw.keyClass = cmrField.keyClass;
			frw.keyClassFieldRWs = cmrField.keyClassFieldRWs;
			frw.moduleName = cmrField.moduleName;
			frw.beanName = cmrField.beanName;
		}

		return frw;
	}

	/**
	 * Only the JDBC type is carried over to the new accessor.
	 */
	public CMPFieldRW createCMPFieldRW(CMPFieldRW cmpField)
	{
		CMPFieldRW frw = factory.createCMPFieldRW();
		frw.type = cmpField.type;
		return frw;
	}

	/**
	 * Where both roles of a relation are keys of info, the partner of the first one scanned is
	 * removed. With keys A, B, C and B as A's pair, only A and C remain. Which side survives
	 * follows the Hashtable's key order.
	 */
	public void removePairRelation(Hashtable info)
	{
		RelationshipRolePair[] rDescs = new RelationshipRolePair[info.size()];
		
		int k=0;
		for(Enumeration e = info.keys();e.hasMoreElements();)
		{
			rDescs[k++] = (RelationshipRolePair)e.nextElement();
		}


		ArrayList removeList = new ArrayList();
		for(int i=0;i<rDescs.length;i++)
		{
			if(rDescs[i] == null)
				continue;

			RelationshipRolePair pairDescs = rDescs[i].getPair();
			inner : for(int j=i+1;j<rDescs.length;j++)
			{
				if(rDescs[j] == null)
					continue;

				if(rDescs[j] == pairDescs)
				{
					removeList.add(rDescs[j]);
					// Nulling the partner keeps it from being matched or scanned again.
					rDescs[j] = null;
					break inner;
				}
			}	
		}

		for(int i=0; i< removeList.size(); i++)
			info.remove(removeList.get(i));
	}

	/**
	 * Instant queries have no declared parameters and report Integer.MAX_VALUE, so no parameter
	 * number exceeds the count.
	 */
	public int getNumberOfParameters()
	{
		if(m != null)
			return m.getParameterTypes().length;
		else
			return Integer.MAX_VALUE;
	}

	/**
	 * The JDBC type is derived from the Java class by SQLTypeTable.convertToJDBCType.
	 */
	public CMPFieldRW createCMPFieldRW(Class cmpField)
		throws EJBSQLGeneratorException
	{
		CMPFieldRW frw = factory.createCMPFieldRW();
		frw.type = SQLTypeTable.convertToJDBCType(cmpField);
		return frw;
	}
}
