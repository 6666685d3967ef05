package jeus.ejb.schema;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container.RelationManager;
import jeus.ejb.container.SameNameTableNotExistException;
import jeus.ejb.container.SameSchemaTableNotExistException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.util.message.JeusMessage_EJB9;

/**
 * This class defines skeleton to check table information used for deploy.
 * Actual checker is implemented according to target db.
 */
public abstract class EJBTableChecker {

	protected CMPFieldRW[] cmFieldRWs;
	protected String beanTableName;
	protected SQLBuilder sqlBuilder;
	
	/**
	 * This is skeleton method that initialize class to check bean table in advance.
	 * 
	 * @param gen EJBSQLGenerator instance used to init class which is creating this checker area.
	 */
	public void initTableChecker(EJBSQLGenerator gen) {
		sqlBuilder = (SQLBuilder) gen.sqlBuilder.clone();
	}
	/**
	 * This is entry method where determined information and planned table information are compared to be confirmed.
	 * 
	 * @param connection DB Connection with DB server where table will be confirmed.
	 * @param relationManager current deploy's RelationManager used in connection with other EJBs.
	 * @exception ContainerException If declared column doesn't exist or the table has problem like empty table.
	 * 						    If exception currently occurs in transaction of DB. 
	 */
	public abstract void checkTable(Connection connection, RelationManager relationManager)
				throws ContainerException, SQLException;
	/**
	 * Checks whether the columns used in Bean exist in DB table or not using JDBC interface.
	 * 
	 * @param stat	Statement used to check table information using Dbms.
	 * @exception ContainerException If declared column doesn't exist or the table has problem like empty table.
	 */	 
	protected void checkExistenceOfColumns(Statement stat) throws ContainerException {
	    // each column is queried separately so that a missing column raises an exception
        try {
            // The tail "FROM table WHERE 1 = 0" returns no rows, so each query checks only that
            // the table and column parse.
            sqlBuilder.initEmpty();
            sqlBuilder.beginFromClause();
            sqlBuilder.setTableName(beanTableName);
            sqlBuilder.finishFromClause();
            sqlBuilder.beginWhereClause();
            sqlBuilder.addString("1 = 0");
            sqlBuilder.finishWhereClause();
            String tail = sqlBuilder.getSQL();

            sqlBuilder.initSelectSQL();
            sqlBuilder.mark();
            for (int i = 0; i < cmFieldRWs.length; i++) {
                sqlBuilder.addColumnName(cmFieldRWs[i].getColName());
                // Each query selects a single column, built by merging onto the mark and then
                // resetting, so every failure points at one column.
                String sql = sqlBuilder.merge(tail).getSQL();
                sqlBuilder.reset();
                ResultSet result = stat.executeQuery(sql);
                result.close();
            }
        } catch (Throwable ex) {
            // Any failure, whatever its cause, is reported as a table that lacks the expected
            // schema.
            throw new SameSchemaTableNotExistException(JeusMessage_EJB9._5802, beanTableName, ex);
        }			
    }
	/**
	 * Checks whether the table used in Bean exists in DB or not using JDBC interface.
	 * 
	 * @param connection Connection to inquire whether table exists.
	 * @param table Check if the table with the same name exists.
	 * @exception ContainerException If the table does not exist or error in the process of DB occurs.
	 */
	protected void checkExistenceOfTable(Connection connection, String table)
				throws ContainerException {
		// If table exists, exception does not occur. Therefore, if exception occurs, an exception is thrown.
		try {
			sqlBuilder.initSelectSQL();
			sqlBuilder.addAsteriskToListIfNeeded();
			sqlBuilder.beginFromClause();
			sqlBuilder.setTableName(table);
			sqlBuilder.finishFromClause();
			sqlBuilder.beginWhereClause();
			sqlBuilder.addString("1 = 0");
			sqlBuilder.finishWhereClause();
			Statement stat = connection.createStatement();
			stat.setFetchSize(1);
			// On failure the statement is not closed, and every error is reported as a missing
			// table.
			ResultSet result = stat.executeQuery(sqlBuilder.getSQL());
			result.close();
			stat.close();
		} catch (Throwable ex) {
			throw new SameNameTableNotExistException(JeusMessage_EJB9._5801, table, ex);
		}
	}
}
