/*
 * Base for container-managed finders. Subclasses implement find and initFinder and receive the
 * container. writePreparedSelectSQL starts a SELECT of the primary-key columns from the table and
 * then calls mark. checkForPrimaryKeyExistence runs findByPrimaryKeySQL, which a subclass must
 * set, to test whether a row exists for a key.
 */
package jeus.ejb.schema;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.ejb.container.CMEntityContainer;
import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.PLConnection;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB9;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;

public abstract class EJBFinder {
	
	private static final JeusLogger logger =
		JeusLogger.getLogger
			("jeus.ejb.schema.finder");
	
	protected String findByPrimaryKeySQL;
	public ClassFieldRW[] pkeyClassFieldRWs;
	
	public Method[] findMethods;
	public boolean isPkeyField;
	public Class pkeyClass;
	
	protected CMEntityContainer container;
	
	public abstract Object find(Connection con, String methodName, 
		Object[] args, boolean multiResult, boolean shouldDeserialize,
		int offset)
		throws Exception;

	public abstract void initFinder(EJBSQLGenerator sqlGen) 
	throws EJBSQLGeneratorException, EJBDescriptorValidationException;

	public abstract void setContainer(CMEntityContainer container);
	
	/**
	 * The builder stops after the FROM clause and calls mark, so a WHERE clause can be appended
	 * afterwards.
	 */
	protected void writePreparedSelectSQL(EJBSQLGenerator sqlGen) {
		
	     
		 sqlGen.sqlBuilder.initSelectSQL();
		 sqlGen.sqlBuilder.addColumnNameByFieldRW(sqlGen.pkeyCmpFieldRWList);
		 sqlGen.sqlBuilder.beginFromClause();
		 sqlGen.sqlBuilder.setTableName(sqlGen.tableName);
		 sqlGen.sqlBuilder.finishFromClause();
		 sqlGen.sqlBuilder.mark();
	}
	
	/**
	 * The connection must be a PLConnection, because the statement is prepared with the key field
	 * types. The method returns true when at least one row matches.
	 */
	public boolean checkForPrimaryKeyExistence(Object pkey, 
		Connection con) 
		throws ContainerException {

		try {
			PreparedStatement stat = 
				((PLConnection)con).prepareStatementWithType(
					findByPrimaryKeySQL, pkeyClassFieldRWs);
					
			// For a single-field key, only the first accessor is used, with the key object itself
			// bound at position 1. Otherwise each field of the key class binds at positions 1..n.
			if (isPkeyField) {
				pkeyClassFieldRWs[0].setToDBStatement(pkey, stat, 1);
			} else {
				for (int i = 0 ; i < pkeyClassFieldRWs.length ; i++) {
					pkeyClassFieldRWs[i].setToDBStatement(pkey, stat, i+1);	
				}
			}	
			ResultSet result = stat.executeQuery();
			boolean exists = result.next();
			result.close();
			stat.close();
			return exists;
		} catch (Throwable t) {
			if (logger.isLoggable(JeusMessage_EJB9._5501_LEVEL))
				logger.logp(JeusMessage_EJB9._5501_LEVEL, 
					"EJBFinder", "checkForPrimaryKeyExistence", 
						JeusMessage_EJB9._5501, pkey, t);
			
			throw new ContainerException(JeusMessage_EJB9._5501, 
				findByPrimaryKeySQL, t);
		} 
	}
}
