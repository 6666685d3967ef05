/*
 * Writes a CMP 2.0 entity bean's changed state to the database. initStorer prepares the statements
 * once. It builds an UPDATE template for the bean table when there are non-key fields, managed
 * relation fields or BLOB/CLOB fields. It also builds one INSERT and one DELETE per managed join
 * relation, kept in ejbAddSQLs and ejbDeleteSQLs. store updates only the modified columns, keyed
 * by the primary key, then batches the removed and added links into each join table. The modified
 * flags are cleared whether or not the store succeeds.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import javax.ejb.EntityBean;

import jeus.ejb.bean.objectbase.EJBLocalObjectImpl;
import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.schema.CMRFieldRW;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.EJBStorer;
import jeus.util.message.JeusMessage_EJB11;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBStorerForCMP20 extends EJBStorer {
	/**
	 * One INSERT per managed join relation, in the order of bSchema.relations; store reads entry i
	 * for joinRelationFieldRWs[i], so both lists must line up with that array.
	 */
	public ArrayList ejbAddSQLs = new ArrayList();
	public ArrayList ejbDeleteSQLs = new ArrayList();

	public void store(EntityBean bean, Connection con) throws ContainerException {
		FieldAccessor ejbBean = (FieldAccessor) bean;
		
		try {
			// Flags are indexed by each field accessor's getIndex(), not by its position in
			// cmNPkeyNormalFieldRWsInBeanTable.
			final boolean[] modified = ejbBean._getModifiedInfo();

 			if (ejbStoreBuilder != null) {
				// Each call adds its SET columns to a clone of the template built by initStorer.
				SQLBuilder storeBuilder = (SQLBuilder) ejbStoreBuilder.clone();

				for (int i = 0; i < cmNPkeyNormalFieldRWsInBeanTable.length; i++) {
					if (modified[cmNPkeyNormalFieldRWsInBeanTable[i].getIndex()])
						storeBuilder.addSetColumn(cmNPkeyNormalFieldRWsInBeanTable[i].getColNames());
				}

				// A count of zero means no field was modified, so no UPDATE is sent; the BLOB/CLOB
				// step below still runs.
				if (storeBuilder.getCurrentElement() > 0) {
					storeBuilder.finishSetClause();
					storeBuilder.addCommonWhereClause();

					PreparedStatement stat = con.prepareStatement(storeBuilder.getSQL());
					storeBuilder.reset();
					// JDBC parameters start at 1. Each setToDBStatement returns how many slots it
					// filled, so a field mapped to several columns advances index by that many.
					int index = 1;

					for (int i = 0; i < cmNPkeyNormalFieldRWsInBeanTable.length; i++) {
						if (modified[cmNPkeyNormalFieldRWsInBeanTable[i].getIndex()])
							index += cmNPkeyNormalFieldRWsInBeanTable[i].setToDBStatement(bean, stat,
									index);
					}

					// Key values follow the SET values. Example: two modified one-column fields
					// leave index at 3, so a two-column key binds to 3 and 4, matching the WHERE
					// clause.
					for (int i = 0; i < cmPkeyFieldRWs.length; i++) {
						cmPkeyFieldRWs[i].setToDBStatement(bean, stat, index + i);
					}

					try {
						stat.execute();
					}
					finally {
						try { stat.close(); }
						catch (Throwable e) {}
					}
				}

				if (BlobClobSelectorBuilder != null) {
					storeBLOBCLOB(bean, con, modified, storeBuilder);
				}
			}

			for (int i = 0; i < joinRelationFieldRWs.length; i++) {
				CMRFieldRW fieldRW = joinRelationFieldRWs[i];
				RelationSet set = fieldRW.getField(ejbBean);
				if (set != null) {
					// Row 0 holds related objects whose links are deleted and row 1 those
					// inserted, so deletes run before inserts.
					EJBLocalObjectImpl[][] lists = set.getModification();
					if (lists != null) {
						for (int k = 0; k < 2; k++) {
							if (lists[k].length != 0) {
								String rtSQL;
								if (k == 0)
									rtSQL = (String) ejbDeleteSQLs.get(i);
								else
									rtSQL = (String) ejbAddSQLs.get(i);

								PreparedStatement stat =
									con.prepareStatement(rtSQL);
		
								// For each link, the bean's key fills parameters 1..n and the
								// related object's key starts at n+1. All links share one batch
								// per statement.
								for (int m = 0; m < lists[k].length; m++) {
									for (int j = 0; j < cmPkeyFieldRWs.length; j++) {
										cmPkeyFieldRWs[j].setToDBStatement(bean, stat, j + 1);
									}
			
									fieldRW.setLocalObjectToDBStatement(lists[k][m], stat,
											cmPkeyFieldRWs.length + 1);
			
									stat.addBatch();
								}
			
								try {
									stat.executeBatch();
								}
								finally {
									try { stat.close(); }
									catch (Throwable e) {}
								}
							}
						}
					}
				}
			}
		}
		catch (ContainerException e) {
			// Container exceptions pass through unchanged; anything else is wrapped below.
			throw e;
		}	
		catch (Throwable e) {
			throw new ContainerException(JeusMessage_EJB11._7161, e);
		}
		finally {
			// Runs on failure too, so the next store sees no pending changes from this bean.
			ejbBean._clearModifiedInfo();
		}
	}

	public String toString() {
		String temp = "";

		if (ejbStoreBuilder != null) {
 			temp += "ejbStoreBuilder : " + ejbStoreBuilder.getSQL();
			if (BlobClobSelectorBuilder != null) {
				temp += "\n\tejbBlobClobSelectorBuilder : " + BlobClobSelectorBuilder.getSQL() +
					"\n\tejbBlobClobSelectorBuilder : " + BlobClobSelectorBuilder.getSQL();
			}
		}

		// Pairs entries by position and uses the delete list's size for both lists.
		for (int i = 0; i < ejbDeleteSQLs.size(); i++) {
			temp += "\n\tejbDeleteSQL[" + i + "] : " + (String) ejbDeleteSQLs.get(i);

			temp += "\n\tejbAddSQL[" + i + "] : " + (String) ejbAddSQLs.get(i);
		}

		return temp;
	}

	public void initStorer(EJBSQLGenerator generator) throws EJBSQLGeneratorException {
		try {
			// This list only decides whether an UPDATE template is needed; relation fields stored
			// in the bean table count as well.
			ArrayList fieldRWlist = new ArrayList(generator.nonPkeyNormalCmpFieldRWList);
			for (int i = 0; i < generator.bSchema.relations.size(); i++) {
				RelationshipRolePair relation = (RelationshipRolePair) generator.bSchema.relations.elementAt(i);
				if (relation.isManagedRelationType()) {
					fieldRWlist.add(relation.getFieldRW());
				}
			}

			// With no such fields and no BLOB/CLOB fields, no update template is built here.
			if (fieldRWlist.size() != 0 || cmNPkeyBlobFieldRWs.length != 0 || cmNPkeyClobFieldRWs.length != 0) {
				setUpdateBuilder(generator);

				if (cmNPkeyBlobFieldRWs.length != 0 || cmNPkeyClobFieldRWs.length != 0) {
					setBlobClobSelectorBuilder(generator);
				}
			}

			for (int i = 0; i < generator.bSchema.relations.size(); i++) {
				RelationshipRolePair relation = (RelationshipRolePair) generator.bSchema.relations.elementAt(i);

				// The INSERT lists the bean's own key columns, then the other side's, all as '?'.
				// The DELETE matches on the same columns in the same order, which is the binding
				// order store uses.
				if (relation.isManagedJoinRelation()) {
					generator.sqlBuilder.initInsertSQL();
					generator.sqlBuilder.setTableName(relation.getRelationTableName());

					generator.sqlBuilder.beginColumnName();
					generator.sqlBuilder.addColumnName(relation.getMyfkeyColNames());
					generator.sqlBuilder.addColumnName(relation.getFkeyColNames());
					generator.sqlBuilder.finishColumnName();

					generator.sqlBuilder.beginValues();
					generator.sqlBuilder.addQuestionValues();
					generator.sqlBuilder.finishValues();
					ejbAddSQLs.add(generator.sqlBuilder.getSQL());


					generator.sqlBuilder.initDeleteSQL();
					generator.sqlBuilder.setTableName(relation.getRelationTableName());
					generator.sqlBuilder.beginWhereClause();
					generator.sqlBuilder.addWhereQuestion(relation.getMyfkeyColNames());
					generator.sqlBuilder.addWhereQuestion(relation.getFkeyColNames());
					generator.sqlBuilder.finishWhereClause();
					ejbDeleteSQLs.add(generator.sqlBuilder.getSQL());
				}
			}
		}
		catch (Throwable e) {
			// Any failure while building is wrapped in a single generator exception.
			throw new EJBSQLGeneratorException(JeusMessage_EJB11._7162, e);
		}
	}
}
