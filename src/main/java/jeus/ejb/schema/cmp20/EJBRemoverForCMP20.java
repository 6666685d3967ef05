package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import javax.ejb.EntityBean;
import javax.transaction.Transaction;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.ejb.schema.EJBRemover;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

/**
 * EJB 2.0 에 맞는 Remover 를 구현한다.
 * EJBRemover 를 상속하여 CMR 필드와 연관된 정보인 allRelationFieldsIdx, casDelFieldIdx 을 선언하고
 * remove 시에 'relation table' 에 삽입되어 있는 tuple 을 삭제하도록 하기 위하여 removeSQLs 을
 * 선언한다.
*/
public class EJBRemoverForCMP20 extends EJBRemover
{		
	public int[] allRelationFieldsIdx;
	public int[] casDelFieldIdx;
	private ArrayList removeSQLs;
	
	public EJBRemoverForCMP20()
	{
		this.removeSQLs = new ArrayList();
	}
	
	/**
	 * bean 과 관련된 relation 을 정리한 뒤 bean table 과 relation table 에서
	 * 해당 레코드를 삭제하고, 필요하면 cascade remove 를 수행한다.
	 *
	 * @param bean bean instance
	 * @param con connection for persistence
	 * @param tx current transaction
	*/
	@Override
	public void remove(EntityBean bean, Connection con, Transaction tx)  throws Exception
	{	
		FieldAccessor ejbBean = (FieldAccessor)bean;
		
		// remove  해당 Bean 과 관련된 RelationTable 의 모든 레코드를 삭제한다.
		rMan.removeRelations(ejbBean, allRelationFieldsIdx, tx);

		
		Object[] fieldsToBeRemovedCascade = null;
		// Cascade targets are read before the rows are deleted, while the bean's field values are
		// still there.
		if(casDelFieldIdx.length != 0)
			fieldsToBeRemovedCascade = rMan.getFieldValuesForCascadeRemove(ejbBean,casDelFieldIdx);

		// Entry 0 is the bean-table delete. The rest are managed-join relation-table deletes, all
		// bound by the primary key.
		for (int j = 0; j < removeSQLs.size(); j ++) {
			PreparedStatement stat = con.prepareStatement((String)removeSQLs.get(j));

			for (int i = 0; i < cmPkeyFIeldRWs.length; i ++) 
				cmPkeyFIeldRWs[i].setToDBStatement(bean,stat,i+1);
			
			int rc = stat.executeUpdate();

			// bean table 에서는 반드시 하나의 row 가 제거되었어야 한다.
			if (j == 0) {
				// Exactly one bean row must be deleted; zero and more than one raise different
				// errors. Relation-table counts are not checked.
				if (rc == 0)
					throw new ContainerException(JeusMessage_EJB11._7159, new String[0]);
				else if (rc > 1)
					throw new ContainerException(JeusMessage_EJB11._7160, new String[]{Integer.toString(rc)});
			}
			// Not reached when an exception is thrown.
			stat.close();
		}

		// cascade remove
		if(casDelFieldIdx.length != 0)
			rMan.cascadeRemove(casDelFieldIdx,fieldsToBeRemovedCascade);
	}
	
	/**
	 * bean table 과 managed join relation table 의 레코드를 삭제하는 SQL 을 생성하고,
	 * relation 필드 및 cascade 삭제 대상 필드의 index 를 계산한다.
	*/
	@Override
	public void initRemover(EJBSQLGenerator generator)
	{			
		// remove entity in bean table

		removeSQLs.add(writeRemoveBeanEntitySQL(generator));
				
		// generate remove sql for relation tables
		ArrayList allRelations = new ArrayList();
		ArrayList relationToBeRemovedCascade = new ArrayList();			

		for (int i = 0; i < generator.bSchema.relations.size(); i ++)
		{
			RelationshipRolePair relation = (RelationshipRolePair)generator.bSchema.relations.elementAt(i);
			allRelations.add(relation);

			if(relation.isManagedJoinRelation())
			{
				generator.sqlBuilder.initDeleteSQL();
				generator.sqlBuilder.setTableName(relation.getRelationTableName());
				generator.sqlBuilder.beginWhereClause();
				generator.sqlBuilder.addWhereQuestion(relation.getMyfkeyColNames());
				generator.sqlBuilder.finishWhereClause();		
		
				removeSQLs.add(generator.sqlBuilder.getSQL());
			}

			// The cascade is decided by the other side of the relation, the pair.
			if(relation.getPair().isCascadeDeletedByOtherBean())
				relationToBeRemovedCascade.add(relation);
		}
		
		allRelationFieldsIdx = makeIntArray(allRelations);
		casDelFieldIdx = makeIntArray(relationToBeRemovedCascade);
	}

	/**
	 * Maps relations to the index of their CMR field.
	 */
	private int[] makeIntArray(ArrayList removeIdx)
	{
		int[] intArray = new int[removeIdx.size()];
		for(int i=0;i<removeIdx.size();i++)
			intArray[i] = ((RelationshipRolePair)removeIdx.get(i)).getFieldRW().getIndex();

		return intArray;
	}

	
	@Override
	public String toString()
	{
		String tmp = "";

		for(int i=0;i<removeSQLs.size();i++)
			tmp += ("\t" + removeSQLs.get(i) + lineSep);

		tmp += "\t[";
		for(int i=0;i<casDelFieldIdx.length;i++)
		{
			if(i!= 0)
				tmp+= ",";
			
			tmp += casDelFieldIdx[i];
		}
		tmp += "]";

		return tmp;
	}
}
