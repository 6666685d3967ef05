/*
 * Base for removers that delete an entity bean's row: subclasses receive a RelationManager through
 * setRelationManager and build their SQL in initRemover. writeRemoveBeanEntitySQL produces a
 * DELETE on the generator's table, restricted by the common WHERE clause.
 */
package jeus.ejb.schema;

import java.sql.Connection;

import javax.ejb.EntityBean;
import javax.transaction.Transaction;

import jeus.ejb.container.RelationManager;

public abstract class EJBRemover {

    protected static final String lineSep = System.getProperty("line.separator");

    public CMPFieldRW[] cmPkeyFIeldRWs;

    protected RelationManager rMan;

    /**
     * Removes the given bean's entity using the given connection and
     * transaction.
     */
    public abstract void remove(EntityBean bean, Connection con, Transaction tx)
	    throws Exception;

    public abstract void initRemover(EJBSQLGenerator gen);

    public void setRelationManager(RelationManager rm) {
	rMan = rm;
    }

    protected String writeRemoveBeanEntitySQL(EJBSQLGenerator gen) {
	gen.sqlBuilder.initDeleteSQL();
	gen.sqlBuilder.setTableName(gen.tableName);
	gen.sqlBuilder.addCommonWhereClause();

	return gen.sqlBuilder.getSQL();
    }
}
