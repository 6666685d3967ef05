package jeus.ejb.schema;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This abstract class defines table removal method used for EntityBean.
 */
public abstract class EJBTableRemover {

	protected String beanTableRemoveSQL;
	
	/**
	 * This method is implementation that initializes data related to removing a table.
	 * 
	 * @param gen EJBSQLGenerator instance that set builder used to remove table.
	 */
	public void initTableRemover(EJBSQLGenerator gen) {
		gen.sqlBuilder.initDeleteTableSQL();
		gen.sqlBuilder.setTableName(gen.tableName);
		// The bean table SQL is captured before writeRelationTableRemoveSQLs reuses the same
		// shared builder.
		this.beanTableRemoveSQL = gen.sqlBuilder.getSQL();
		this.writeRelationTableRemoveSQLs(gen);
	}

	/**
	 * This abstract method removes a table using JDBC interface.
	 * 
	 * @param con DB Connection with DB server where table to be removed exists.
	 * @exception SQLException If error occurs in DB transaction.
	 */
	public abstract void removeTable(Connection con) throws SQLException;

	protected abstract void writeRelationTableRemoveSQLs(EJBSQLGenerator gen);
}
