/*
 * Checks that a CMP 1.1 bean's table exists and then, through a statement with fetch size 1, that
 * its columns exist; the relation manager argument is not used.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import jeus.ejb.container.ContainerException;
import jeus.ejb.container.RelationManager;
import jeus.ejb.schema.EJBTableChecker;

public class EJBTableCheckerForCMP11 extends EJBTableChecker {

    public EJBTableCheckerForCMP11() {
    }

    public void checkTable(Connection con, RelationManager rMan)
            throws ContainerException, SQLException {
        // bean table check
        checkExistenceOfTable(con, beanTableName);

        // column check
        Statement stat = con.createStatement();
        stat.setFetchSize(1);
        checkExistenceOfColumns(stat);
        stat.close();

    }
}
