/*
 * Preloads every row of a CMP 1.1 bean table as entity objects. initCacher builds, once, a SELECT
 * listing each container-managed field column with no WHERE clause, and stores it in cachingSQL.
 * cache runs that SQL and, for each row, takes a fresh entity object from the container, fills its
 * bean from the columns in field order, derives the primary key from the filled fields and
 * attaches it. initCacher must run before cache, because cache reads cachingSQL.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import javax.ejb.EntityBean;

import jeus.ejb.bean.objectbase.EJBEntityObjectImpl;
import jeus.ejb.schema.EJBCacher;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.util.message.JeusMessage_EJB11;

public class EJBCacherForCMP11 extends EJBCacher {

    public EJBCacherForCMP11() {
    }

    public void initCacher(EJBSQLGenerator generator) throws EJBSQLGeneratorException {
        // init Caching SQL
        generator.sqlBuilder.initSelectSQL();
        try {
            // The column order added here fixes the positions read back in cache: field i is
            // column i + 1.
            generator.sqlBuilder.addColumnNameByFieldRW(cmFieldRWs);
        } catch (Throwable ex) {
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7134, ex);
        }
        generator.sqlBuilder.beginFromClause();
        generator.sqlBuilder.setTableName(generator.tableName);
        generator.sqlBuilder.finishFromClause();
        cachingSQL = generator.sqlBuilder.getSQL();
    }

    public Vector cache(Connection con, int fetchSize) throws Exception {
        Statement stat = null;
        ResultSet result = null;

        stat = con.createStatement();
        // The fetch size is only a hint to the driver about how many rows to pull per round trip.
        stat.setFetchSize(fetchSize);
        result = stat.executeQuery(cachingSQL);

        Vector objects = new Vector();
        while (result.next()) {
            EJBEntityObjectImpl ejbObj = (EJBEntityObjectImpl) container.getEJBObjectInstance();
            EntityBean ejbBean = (EntityBean) ejbObj.getBean();

            for (int i = 0; i < cmFieldRWs.length; i++) {
                cmFieldRWs[i].restoreFromDBField(ejbBean, result, i + 1);
            }

            Object pkey;
            // With a single key field, the key is that field's value itself; otherwise a new
            // key-class instance receives each bean key field, matched by position with
            // pkeyClassFieldRWs.
            if (isPkeyField) {
                pkey = cmPkeyFieldRWs[0].getFieldContent(ejbBean);
            } else {
                pkey = pkeyClass.newInstance();
                for (int i = 0; i < cmPkeyFieldRWs.length; i++) {
                    pkeyClassFieldRWs[i]
                            .setFieldContent(pkey, cmPkeyFieldRWs[i].getFieldContent(ejbBean));
                }
            }

            ejbObj.setPrimaryKey(pkey);
            objects.add(ejbObj);
        }

        result.close();
        stat.close();

        return objects;
    }
}
