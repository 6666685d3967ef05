/*
 * Deletes a CMP 1.1 bean's row by primary key. initRemover stores the DELETE produced by
 * writeRemoveBeanEntitySQL. remove binds the key fields as parameters 1 to n and requires that
 * exactly one row is affected; the transaction argument is not used here.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EntityBean;
import javax.transaction.Transaction;

import jeus.ejb.container.ContainerException;
import jeus.ejb.schema.EJBRemover;
import jeus.ejb.schema.EJBSQLGenerator;
import jeus.util.message.JeusMessage_EJB11;

public class EJBRemoverForCMP11 extends EJBRemover {

    public String ejbRemoveSQL;

    public EJBRemoverForCMP11() {
    }

    public void remove(EntityBean ejbBean, Connection con, Transaction tx) throws Exception {
        PreparedStatement stat;
        stat = con.prepareStatement(ejbRemoveSQL);
        for (int i = 0; i < cmPkeyFIeldRWs.length; i++) {
            cmPkeyFIeldRWs[i].setToDBStatement(ejbBean, stat, i + 1);
        }
        // Zero affected rows raise _7141, and more than one raise _7142 with the row count.
        int rc = stat.executeUpdate();
        if (rc == 0) {
            throw new ContainerException(JeusMessage_EJB11._7141, new String[] {});
        }
        if (rc > 1) {
            throw new ContainerException(JeusMessage_EJB11._7142,
                    new String[] {Integer.toString(rc)});
        }
        stat.close();
    }

    public void initRemover(EJBSQLGenerator generator) {
        ejbRemoveSQL = writeRemoveBeanEntitySQL(generator);
    }

    public String toString() {
        return "ejbRemoveSQL : " + ejbRemoveSQL;
    }
}
