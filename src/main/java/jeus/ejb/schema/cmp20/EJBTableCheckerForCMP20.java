/*
 * Checks that a CMP 2.0 bean's tables and columns exist. It checks the bean table and its columns
 * first. Then, for each relation kept in the bean table, it checks that relation's foreign-key
 * columns there. For each managed join relation, it checks the join table and both of its key
 * column sets. Each column is probed by running SELECT column FROM table WHERE 1 = 0, which
 * returns no rows but fails if the table or column is missing.
 */
package jeus.ejb.schema.cmp20;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container.RelationManager;
import jeus.ejb.container.SameSchemaTableNotExistException;
import jeus.ejb.schema.EJBTableChecker;
import jeus.util.message.JeusMessage_EJB9;
import jeus.xml.binding.ejbHelper.RelationshipRolePair;

public class EJBTableCheckerForCMP20 extends EJBTableChecker {
	
	public void checkTable(Connection con, RelationManager rMan) throws ContainerException, SQLException {
		checkExistenceOfTable(con, beanTableName);
		Statement stat = con.createStatement();
		// The probes never return rows, so a fetch size of 1 is enough.
		stat.setFetchSize(1);
		
		checkExistenceOfColumns(stat);

		RelationshipRolePair[] rdescs = rMan.getEJBRDescs();
		for (int i = 0; i < rdescs.length; i++) {
			if (rdescs[i].isManagedRelationType()) {
				checkExistenceOfColumns(stat, beanTableName, rdescs[i].getFkeyColNames());
			}
			else if (rdescs[i].isManagedJoinRelation()) {
				checkExistenceOfTable(con, rdescs[i].getRelationTableName());
				checkExistenceOfColumns(stat, rdescs[i].getRelationTableName(), rdescs[i].getFkeyColNames());
				checkExistenceOfColumns(stat, rdescs[i].getRelationTableName(), rdescs[i].getMyfkeyColNames());
			}
		}

		stat.close();
	}
	
	private void checkExistenceOfColumns(Statement stat, String tableName, String[] columns) throws ContainerException {
		try {
			sqlBuilder.initEmpty();
			sqlBuilder.beginFromClause();
			sqlBuilder.setTableName(tableName);
			sqlBuilder.finishFromClause();
			sqlBuilder.beginWhereClause();
			sqlBuilder.addString("1 = 0");
			sqlBuilder.finishWhereClause();
			// FROM/WHERE tail shared by each column probe.
			String tail = sqlBuilder.getSQL();
	
			sqlBuilder.initSelectSQL();
			// The mark set just after SELECT and the reset after each query keep exactly one
			// column in each probe.
			sqlBuilder.mark();
			for (String column : columns) {
				sqlBuilder.addColumnName(column);
				String sql = sqlBuilder.merge(tail).getSQL();
				sqlBuilder.reset();	
				ResultSet result = stat.executeQuery(sql);
				// Rows are never read; only whether the query fails matters.
				result.close();
			}
		}
		catch (Throwable t) {
			// Any probe failure is reported against the table, not the individual column.
			throw new SameSchemaTableNotExistException(JeusMessage_EJB9._5803, tableName, t);
		}
	}

}
