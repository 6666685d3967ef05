/*
 * Writes a CMP 1.1 bean's state back to its table. initStorer builds an UPDATE that sets each
 * non-key normal column, with a WHERE clause on the key. When non-key BLOB or CLOB fields exist,
 * it also prepares the builders that storeBLOBCLOB uses. store binds the non-key values and then
 * the key values, requires exactly one updated row, and then writes any BLOB/CLOB data. initStorer
 * must precede store.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EntityBean;

import jeus.ejb.container.ContainerException;
import jeus.ejb.persistence.database.SQLBuilder;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.ejb.schema.EJBSQLGeneratorException;
import jeus.ejb.schema.EJBStorer;
import jeus.util.message.JeusMessage_EJB11;

/**
 * ejbStore의 기능을 담당한다.
 */
public class EJBStorerForCMP11 extends EJBStorer {

    /**
     * The UPDATE text built by initStorer and prepared anew on each store.
     */
    String ejbStoreSQL;

    public EJBStorerForCMP11() {
    }

    public String toString() {
        String temp = "ejbStoreSQL : " + ejbStoreSQL;
        if (BlobClobSelectorBuilder != null) {
            temp += "\n\tejbStoreBuilder : " + ejbStoreBuilder.getSQL()
                    + "\n\tejbBlobClobSelectorBuilder : " + BlobClobSelectorBuilder.getSQL()
                    + "\n\tejbBlobClobSelectorBuilder : " + BlobClobSelectorBuilder.getSQL();
        }
        return temp;
    }

    public void initStorer(EJBSQLGenerator generator) throws EJBSQLGeneratorException {
        // Store SQL 생성
        try {
            generator.sqlBuilder.initUpdateSQL();
            generator.sqlBuilder.setTableName(generator.tableName);

            generator.sqlBuilder.beginSetClause();
            // The SET columns follow nonPkeyNormalCmpFieldRWList, while store binds
            // cmNPkeyNormalFieldRWsInBeanTable in its own order, so both must list the same fields
            // in the same order.
            for (int i = 0; i < generator.nonPkeyNormalCmpFieldRWList.size(); i++) {
                generator.sqlBuilder.addSetColumn(generator.nonPkeyNormalCmpFieldRWList
                        .get(i).getColName());
            }
            generator.sqlBuilder.finishSetClause();
            // The key placeholders come after all the SET placeholders, matching the binding order
            // in store.
            generator.sqlBuilder.addCommonWhereClause();
            ejbStoreSQL = generator.sqlBuilder.getSQL();

            // BLOB 타입이라면...
            if (cmNPkeyClobFieldRWs.length != 0 || cmNPkeyBlobFieldRWs.length != 0) {
                setUpdateBuilder(generator);
                setBlobClobSelectorBuilder(generator);
            }
        } catch (Throwable ex) {
            throw new EJBSQLGeneratorException(JeusMessage_EJB11._7146, ex);
        }
    }

    /**
     * ejbStore구현부분
     * 
     * @param ejbBean
     *            EntityBean instance
     */
    public void store(EntityBean ejbBean, Connection con) throws ContainerException {
        PreparedStatement stat = null;

        try {
            // bean 테이블 업데이트
            stat = con.prepareStatement(ejbStoreSQL);

            // idx runs across both loops. For example, 3 non-key fields and 1 key field bind
            // parameters 1, 2 and 3, then 4.
            int idx = 1;
            // Non key 업데이트
            for (int i = 0; i < cmNPkeyNormalFieldRWsInBeanTable.length; i++) {
                cmNPkeyNormalFieldRWsInBeanTable[i].setToDBStatement(ejbBean, stat, idx++);
            }
            // key 업데이트
            for (int i = 0; i < cmPkeyFieldRWs.length; i++) {
                cmPkeyFieldRWs[i].setToDBStatement(ejbBean, stat, idx++);
            }
            int rc = stat.executeUpdate();

            // Zero updated rows raise _7143, and more than one raise _7144 with the count.
            if (rc == 0) {
                throw new ContainerException(JeusMessage_EJB11._7143, new String[] {});
            }
            if (rc > 1) {
                throw new ContainerException(JeusMessage_EJB11._7144,
                        new String[] {Integer.toString(rc)});
            }

            // BLOB & CLOB 타입의 필드가 있다면..
            if (BlobClobSelectorBuilder != null) {
                // storeBLOBCLOB receives a clone, so the ejbStoreBuilder instance itself is never
                // handed over and stays as initStorer left it for later calls.
                storeBLOBCLOB(ejbBean, con, null, (SQLBuilder) ejbStoreBuilder.clone());
            }
        } catch (ContainerException e) {
            throw e;
        } catch (Throwable ex) {
            throw new ContainerException(JeusMessage_EJB11._7145, ex);
        } finally {
            // Close failures are swallowed so they cannot replace an exception already in flight;
            // if prepareStatement failed, stat is null and the resulting exception is swallowed
            // too.
            try {
                stat.close();
            } catch (Exception ex) {
                // in order to release used db resource
            }
        }

    }
}
