/*
 * Moves one CMP 1.1 bean field between a bean object and JDBC, using the reflected field object
 * and type inherited from CMPFieldRW: column reads and parameter binds go through DBUtil, while
 * the plain get and set use reflection directly.
 */
package jeus.ejb.schema.cmp11;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EntityBean;

import jeus.ejb.persistence.database.DBUtil;
import jeus.ejb.schema.CMPFieldRW;
import jeus.util.message.JeusMessage_EJB11;

public class CMPFieldRWForCMP11 extends CMPFieldRW {


    /**
     * Copies column idx of the current row into the bean's field, converted according to type, and
     * always reports one column handled.
     */
    public int restoreFromDBField(Object ejbBean, ResultSet result, int idx) throws Exception {
        DBUtil.readFieldFromDBStatement(result, idx, ejbBean, fieldObject, type);
        return 1;
    }

    public int setToDBStatement(Object ejbBean, PreparedStatement stat, int idx) throws Exception {
        // Binds the bean's field value as parameter idx, also reporting a single column.
        DBUtil.setFieldToDBStatement(ejbBean, fieldObject, stat, idx, type);
        return 1;
    }

    public Object read(ResultSet result, int idx, boolean isLocal, boolean isLocalIntf) throws Exception {
        return null;
    }

    public int write(Object obj, PreparedStatement stat, int idx) throws Exception {
        return 0;
    }

    /**
     * A null result means either that the field holds null or that reflection was refused, in
     * which case the failure is only logged.
     */
    public Object getFieldContent(EntityBean ejbBean) {
        try {
            return fieldObject.get(ejbBean);
        } catch (IllegalAccessException ex) {
            if (logger.isLoggable(JeusMessage_EJB11._7177_LEVEL)) {
                logger.log(JeusMessage_EJB11._7177_LEVEL, JeusMessage_EJB11._7177, ex);
            }
        }
        return null;
    }

    public void setFieldContent(Object obj, Object value) throws IllegalAccessException {
        fieldObject.set(obj, value);
    }

}
