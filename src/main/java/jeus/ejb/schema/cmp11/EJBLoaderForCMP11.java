/*
 * Loads a CMP 1.1 bean's non-key fields from its table row. initLoader stores the SELECT built by
 * the inherited writeBeanTableLoader. load binds the bean's key fields as parameters 1 to n,
 * requires that a row comes back, and copies the result columns in order into the non-key fields.
 * The hooks for CMR columns and post-load steps are empty here.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EntityBean;

import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.EJBLoader;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.util.message.JeusMessage_EJB11;

public class EJBLoaderForCMP11 extends EJBLoader {

    public EJBLoaderForCMP11() {
    }

    // Init Loader
    public void initLoader(EJBSQLGenerator generator) throws EJBSQLGeneratorException {
        try {
            beanTableSelectSQL = writeBeanTableLoader(generator);
        } catch (Throwable ex) {
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7138, ex);
        }
    }

    protected void addNonSharedCMRFieldColumns(BeanSchema bSchema, SQLBuilder sqlBuilder) {
        // CMP 1.1에서는 비어 있어야 함.
    }


    public void load(EntityBean ejbBean, Connection con, int numLoader) throws ContainerException {
        try {
            // read content from RDBMS
            PreparedStatement stat = con.prepareStatement(beanTableSelectSQL);
            // Key fields are bound in cmPkeyFieldRWs order, which must match the placeholder order
            // of the key WHERE clause.
            for (int i = 0; i < cmPkeyFieldRWs.length; i++) {
                cmPkeyFieldRWs[i].setToDBStatement(ejbBean, stat, i + 1);
            }
            ResultSet result = stat.executeQuery();
            // No matching row raises _7139; the first catch below passes it on unwrapped.
            if (!result.next()) {
                throw new ContainerException(JeusMessage_EJB11._7139, new String[] {});
            }
            // Column i + 1 goes to non-key field i, so the select list must follow cmNPkeyFieldRWs
            // order.
            for (int i = 0; i < cmNPkeyFieldRWs.length; i++) {
                cmNPkeyFieldRWs[i].restoreFromDBField(ejbBean, result, i + 1);
            }
            result.close();
            stat.close();
        } catch (ContainerException e) {
            throw e;
        } catch (Throwable ex) {
            throw new ContainerException(JeusMessage_EJB11._7140, ex);
        }
    }

    public void postLoad(EntityBean bean, Connection con, int numLoader) throws ContainerException {

    }

    /**
     * Bean의 내용을 Loading한다.
     * 
     * @param bean
     *            EntityBean instance
     * @param con
     *            database connection
     * @exception ContainerException
     *                fail to load the entity bean.
     */
    public void load(EntityBean bean, Connection con) throws ContainerException {
        // Passes 0 as numLoader, which load does not use here.
        load(bean, con, 0);
    }

    public String toString() {
        return "ejbLoadSQL : " + beanTableSelectSQL;
    }
}
