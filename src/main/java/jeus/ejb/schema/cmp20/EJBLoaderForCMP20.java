/*
 * Loads CMP 2.0 entity state from the database in numbered steps. Step 0 runs the bean-table
 * select and fills the non-key fields, including CMR columns merged in by
 * addNonSharedCMRFieldColumns; each later step runs one relation-table select and fills one CMR
 * field. initLoader must run first to build the SQL arrays. load(bean, con) drives steps 0 through
 * the relation count, while postLoad does the actual reading, binding the bean's primary-key
 * fields to the placeholders in order.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.ejb.EntityBean;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.CMPFieldRW;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.EJBLoader;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.FieldRW;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBLoaderForCMP20 extends EJBLoader
{	
	/**
	 * Relation-table selects built by initLoader; element k serves loader step k+1. Only delegated
	 * and managed-join relations get an entry, so positions need not match the schema's relation
	 * list.
	 */
	private String[] relationTableSelectSQLs;
	/**
	 * Parallel to relationTableSelectSQLs: element k is the CMR field that step k+1 fills.
	 */
	private CMRFieldRW[] relationFieldRWs;
	
	/**
	 * Only resets the bean's load and modified flags; no SQL runs here, and the reading happens in
	 * postLoad.
	 */
	@Override
	public void load(EntityBean bean, Connection con, int numLoader) throws ContainerException
	{
		((FieldAccessor)bean)._clearLoadInfo();

		((FieldAccessor)bean)._clearModifiedInfo();		
	}
	
	@Override
	public void postLoad(EntityBean bean, Connection con, int numLoader)  throws ContainerException
	{
		String selectSQL;
		boolean isBeanTableLoader;

		// Step 0 is the bean table; step n reads relationTableSelectSQLs[n-1], so step 2 uses
		// element 1.
		if(numLoader == 0)
		{
			selectSQL = beanTableSelectSQL;
			isBeanTableLoader = true;
		}
		else
		{
			selectSQL = relationTableSelectSQLs[numLoader-1];
			isBeanTableLoader = false;
		}

		FieldAccessor ejbBean = (FieldAccessor)bean;
		
		try
		{
			PreparedStatement stat = con.prepareStatement(selectSQL);
			for (int i = 0; i < cmPkeyFieldRWs.length; i ++)
				cmPkeyFieldRWs[i].setToDBStatement(bean,stat,i+1);
						
			ResultSet result = stat.executeQuery();
			
			boolean isNotRelatedFromOtherBeans = false;
			// A missing bean row is an error, but an empty relation result only means there is no
			// related bean, so the field is restored from a null result.
			if(!result.next())
			{
				if(isBeanTableLoader)
					throw new ContainerException(JeusMessage_EJB11._7153, new String[0]);
				else
					isNotRelatedFromOtherBeans = true;
			}

			boolean[] modified = ejbBean._getModifiedInfo();

			int statIndex = 1;
			
			if(isBeanTableLoader)
			{
				// Columns are consumed in field order even for skipped fields: with fields of 1, 2
				// and 1 columns where the second is modified, the first reads column 1, the index
				// jumps from 2 to 4, and the third reads column 4.
				for(int i=0;i<cmNPkeyFieldRWs.length;i++)
				{
					// Fields changed in memory keep their value instead of being overwritten by
					// the database value.
					if(!modified[cmNPkeyFieldRWs[i].getIndex()])
						statIndex += cmNPkeyFieldRWs[i].restoreFromDBField(bean,(isNotRelatedFromOtherBeans?null:result),statIndex);
					else
						//index 를 획득하려면 modified 된 필드도 
						//읽었던 것 처럼 해야한다.
						statIndex += cmNPkeyFieldRWs[i].getNumColumn();
				}
			}
			else
			{
				// A relation select returns only that relation's key columns, so this field reads
				// from column 1.
				relationFieldRWs[numLoader-1].restoreFromDBField(bean,(isNotRelatedFromOtherBeans?null:result),statIndex);
			}
			
			result.close();
			stat.close();
		}
		catch (ContainerException e) {throw e;}
		catch (Throwable ex)
		{
			// Other failures, such as SQL errors, are wrapped; the ContainerException for a
			// missing bean row passes through unchanged.
			throw new ContainerException(JeusMessage_EJB11._7154, ex);
		}
	}		
	
	@Override
	public void initLoader(EJBSQLGenerator generator) throws EJBSQLGeneratorException
	{
		try 
		{
			// create bean table select sql
			beanTableSelectSQL = writeBeanTableLoader(generator);

			// init sql builder
			SQLBuilder sqlBuilder = generator.sqlBuilder;
			ArrayList relationTableSQLList = new ArrayList();
			ArrayList relationFieldRWList = new ArrayList();

			// Relations that are neither delegated nor managed-join are skipped and add nothing to
			// either list, which keeps the two lists parallel.
			for (int i = 0; i < generator.bSchema.relations.size(); i ++)
			{
				// generate select sql
				sqlBuilder.initSelectSQL();

				RelationshipRolePair relation = (RelationshipRolePair)generator.bSchema.relations.elementAt(i);
				// A delegated relation's rows live in the partner's relation table. Many-to-many
				// selects the partner's own foreign-key columns; otherwise it selects the target
				// bean's primary-key columns. Either way it filters by the partner's foreign-key
				// columns.
				if (relation.isDelegatedRelation())
				{
					RelationshipRolePair pair = relation.getPair();
					if (relation.isManyToManyRelation())
						sqlBuilder.addColumnName(pair.getMyfkeyColNames());
					else
					{
						EJBSQLGenerator pairDBInfo = generator.mSchema.getTargetBeanDBInfo(relation);
						for (int j = 0; j < pairDBInfo.pkeyCmpFieldRWList.size(); j ++)
							sqlBuilder.addColumnName(pairDBInfo.pkeyCmpFieldRWList.get(j).getColName());
					}

					sqlBuilder.beginFromClause();
					sqlBuilder.setTableName(pair.getRelationTableName());
					sqlBuilder.finishFromClause();
					sqlBuilder.beginWhereClause();
					sqlBuilder.addWhereQuestion(pair.getFkeyColNames());
				}
				else if(relation.isManagedJoinRelation())
				{
					// A managed-join relation selects this role's foreign-key columns from its
					// relation table, filtered by this bean's own foreign-key columns.
					sqlBuilder.addColumnName(relation.getFkeyColNames());

					sqlBuilder.beginFromClause();
					sqlBuilder.setTableName(relation.getRelationTableName());
					sqlBuilder.finishFromClause();
					sqlBuilder.beginWhereClause();
					sqlBuilder.addWhereQuestion(relation.getMyfkeyColNames());
				}
				else
					continue;
					
				sqlBuilder.finishWhereClause();
				
				// FOR UPDATE is added when the bean needs write locking or write-locking finds.
				if (generator.bSchema.beanPair.isWriteLockingNeeded()
					|| generator.beanPair.isWriteLockingFindNeeded())
				{
					sqlBuilder.addForUpdate();
				}

				relationTableSQLList.add(sqlBuilder.getSQL());
				relationFieldRWList.add(relation.getFieldRW());
			}
			
			relationTableSelectSQLs= (String[])relationTableSQLList.toArray(new String[0]);
			// Passing a typed array makes toArray return a CMRFieldRW[], so the cast succeeds.
			relationFieldRWs = ((CMRFieldRW[])relationFieldRWList.toArray(CMRFieldRW.dummyArray));
		} 
		catch (Throwable ex) 
		{
			// Any failure while building the selects is reported as an EJBSQLGeneratorException.
			throw new EJBSQLGeneratorException(JeusMessage_EJB11._7155,ex);
		}
	}

	@Override
	public void load(EntityBean bean, Connection con) throws ContainerException
	{
		// Uses <= so the bean-table step runs along with one step per relation select; two
		// relation selects give three calls.
		for(int i=0;i<=relationTableSelectSQLs.length;i++)
			load(bean,con,i);
	}

	/**
	 * Adds CMR foreign-key columns to the bean-table select and appends the CMR field accessors to
	 * cmNPkeyFieldRWs, so step 0 of postLoad restores them after the CMP fields.
	 */
	@Override
	protected void addNonSharedCMRFieldColumns(BeanSchema bSchema, SQLBuilder sqlBuilder)
	{
		// Maps each non-key CMP column name to its 1-based position in the select list.
		Hashtable columnInfo = new Hashtable();
		ArrayList fieldRWs = new ArrayList();

		for(int i=0;i<cmNPkeyFieldRWs.length;i++)
		{
			columnInfo.put(((CMPFieldRW)cmNPkeyFieldRWs[i]).getColName(),
					new Integer(i+1));
				fieldRWs.add(cmNPkeyFieldRWs[i]);
		}

		// Positions for newly added columns start right after the CMP columns.
		int columnIdx = cmNPkeyFieldRWs.length + 1;
		for (int i = 0; i < bSchema.relations.size(); i ++)
		{
			RelationshipRolePair relation = (RelationshipRolePair)bSchema.relations.elementAt(i);
			if (!relation.isManagedRelationType())
				continue;

			CMRFieldRW frw = relation.getFieldRW();
			String[] fkeyColNames = relation.getFkeyColNames();
			// A relation not shared with CMP fields appends all its foreign-key columns. A shared
			// one reuses positions: with CMP columns A at 1 and B at 2 and a relation keyed on B
			// and C, B reuses 2, C is added at 3, and colIDForLoad becomes {2,3}.
			if(!relation.isSharedWithCMPFields())
			{
				sqlBuilder.addColumnName(relation.getFkeyColNames());
				columnIdx += fkeyColNames.length;
			}
			else
			{
				// check whether fk is already included in select clause
				int[] colIDForLoad = new int[fkeyColNames.length];
				for(int j=0;j<fkeyColNames.length;j++)
				{
					Integer colIdx = (Integer)columnInfo.get(fkeyColNames[j]);
					if (colIdx == null)
					{
						String fkeyColName = fkeyColNames[j];

						sqlBuilder.addColumnName(fkeyColName);
						columnInfo.put(fkeyColName,
								new Integer(columnIdx));
						
						colIDForLoad[j] = columnIdx;
						columnIdx ++;
					}
					else
						colIDForLoad[j] = colIdx.intValue();
				}

				frw.colIDForLoad = colIDForLoad;
			}

			fieldRWs.add(frw);
		}

		// Replacing the array makes postLoad's bean-table loop also visit the CMR fields, in
		// relation order after the CMP fields.
		cmNPkeyFieldRWs = (FieldRW[])fieldRWs.toArray(FieldRW.dummyArray);
	}

	@Override
	public String toString()
	{
		// Lists the bean-table select, then each relation select with its array position.
		String temp = "EJBLoader : \tbeanTableSelectSQL : "+beanTableSelectSQL;
		if(relationTableSelectSQLs != null)
		{
			for(int i=0;i<relationTableSelectSQLs.length;i++)
				temp += "\n\trelationTableSelectSQL["+i+"] : "+relationTableSelectSQLs[i];
		}
		
		return temp;
	}
}
