package jeus.ejb.schema;

import java.sql.Connection;

import javax.ejb.EntityBean;

import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;

/**
 * Subclasses fill the field arrays and SQL before load is called; initLoader builds the statements
 * from the generator.
 */
public abstract class EJBLoader {

	public CMPFieldRW[] cmPkeyFieldRWs;

	public FieldRW[] cmNPkeyFieldRWs;

	public String beanTableSelectSQL;

	/**
	 * load data from data source into target
	 * 
	 * @param obj
	 *            EJB bean Object instance
	 * @param con
	 *            java.sql.conection
	 * @param lockType
	 *            lock type
	 * @throws ContainerException
	 */
	public abstract void load(EntityBean obj, Connection con, int lockType)
			throws ContainerException;

	/**
	 * read bean remain fields after load()
	 * 
	 * @param obj
	 *            EJB bean Object instance
	 * @param con
	 *            java.sql.conection
	 * @param lockType
	 *            lock type
	 * @throws ContainerException
	 */
	public abstract void postLoad(EntityBean obj, Connection con, int lockType)
			throws ContainerException;

	/**
	 * init jdbc statement
	 */
	public abstract void initLoader(EJBSQLGenerator gen)
			throws EJBSQLGeneratorException;

	public abstract void load(javax.ejb.EntityBean obj, java.sql.Connection con)
			throws jeus.ejb.container.ContainerException;

	/**
	 * Builds the SELECT statement that loads the bean's table row.
	 */
	protected String writeBeanTableLoader(EJBSQLGenerator gen) {
		SQLBuilder sqlBuilder;
		sqlBuilder = gen.sqlBuilder;
		sqlBuilder.initSelectSQL();
		sqlBuilder.addColumnNameByFieldRW(cmNPkeyFieldRWs);

		addNonSharedCMRFieldColumns(gen.bSchema, sqlBuilder);

		// An asterisk is added when no column was listed, keeping the SELECT list non-empty.
		sqlBuilder.addAsteriskToListIfNeeded();
		sqlBuilder.beginFromClause();
		sqlBuilder.setTableName(gen.tableName);
		sqlBuilder.finishFromClause();
		// add where clause using pk field
		sqlBuilder.addCommonWhereClause();
		// add select for update clause if write locking is needed.
		if (gen.beanPair.isWriteLockingNeeded()
				|| 
			gen.beanPair.isWriteLockingFindNeeded())	{	
			sqlBuilder.addForUpdate();
		}
		
		return sqlBuilder.getSQL();
	}

	protected abstract void addNonSharedCMRFieldColumns(BeanSchema bSchema,
			SQLBuilder sqlBuilder);
}
