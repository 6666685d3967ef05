/*
 * Inserts a new CMP 1.1 bean row by binding the normal fields from parameter 1 into the prepared
 * insert SQL and running it. BLOB and CLOB fields are written in a separate step, which runs only
 * when BLOB/CLOB select SQL exists.
 */
package jeus.ejb.schema.cmp11;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EntityBean;

import jeus.ejb.container.ContainerException;
import jeus.ejb.schema.EJBCreator;
import jeus.util.message.JeusMessage_EJB11;

public class EJBCreatorForCMP11 extends EJBCreator {

    // constructor
    public EJBCreatorForCMP11() {
    }

    public void create(EntityBean ejbBean, Connection con) throws ContainerException {

        try {
            // 기본 필드 테이블 생성
            PreparedStatement stat = con.prepareStatement(ejbCreateSQL);
            setFieldsToDBStatement(cmNormalFieldRWs, ejbBean, stat, 1);
            stat.executeUpdate();
            stat.close();

            // Blob-Clob type 필드 생성
            if (BlobClobSelectSQL != null) {
                createBLOBCLOB(ejbBean, con);
            }

        } catch (ContainerException e) {
            throw e;
        } catch (Throwable ex) {
            throw new ContainerException(JeusMessage_EJB11._7135, ex);
        }
    }
}
