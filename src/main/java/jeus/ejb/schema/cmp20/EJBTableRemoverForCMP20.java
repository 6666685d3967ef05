/*
 * Removes a CMP 2.0 bean's tables. writeRelationTableRemoveSQLs builds one table-removal statement
 * per managed join relation. removeTable runs them, along with the bean table's statement, in a
 * single batch.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBTableRemover;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBTableRemoverForCMP20 extends EJBTableRemover {
	private ArrayList relationTableRemoveSQLs = new ArrayList();

	/**
	 * Adds one statement per managed join relation, in relation order.
	 */
	protected void writeRelationTableRemoveSQLs(EJBSQLGenerator generator) {
		for (int i = 0; i < generator.bSchema.relations.size(); i++) {
			RelationshipRolePair relation = (RelationshipRolePair) generator.bSchema.relations.elementAt(i);

			if (relation.isManagedJoinRelation()) {
				generator.sqlBuilder.initDeleteTableSQL();
				generator.sqlBuilder.setTableName(relation.getRelationTableName());
				relationTableRemoveSQLs.add(generator.sqlBuilder.getSQL());
			}
		}
	}

	public void removeTable(Connection con) throws SQLException {
		Statement stat = con.createStatement();

		// The bean table's statement goes into the batch first, then the join tables; all are sent
		// by one executeBatch.
		stat.addBatch(beanTableRemoveSQL);

		for (int i = 0; i < relationTableRemoveSQLs.size(); i++) {
			stat.addBatch((String) relationTableRemoveSQLs.get(i));
		}

		stat.executeBatch();
		stat.close();
	}

	public String toString() {
		String temp = "beanTableRemoveSQL : " + beanTableRemoveSQL;

		for (int i = 0; i < relationTableRemoveSQLs.size(); i++) {
			temp += "\n\trelationTableRemoveSQL[" + i + "] :" +
				relationTableRemoveSQLs.get(i);
		}

		return temp;
	}
}
