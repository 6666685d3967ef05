/*
 * Reads and writes one CMP 2.0 field, both on the bean and as statement or result-set columns.
 * Bean access goes through FieldAccessor by fieldIdx, and JDBC conversion goes through DBUtil.
 * read gathers finder or select results into a single value, a list or a set.
 * setSharedCMRFieldIndex works out which relationship fields reuse this field's column, and
 * getSharedCMRFiledIndex reports the result.
 */
package jeus.ejb.schema.cmp20;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import jeus.ejb.bean.objectbase.FieldAccessor;
import jeus.ejb.persistence.database.DBUtil;
import jeus.ejb.schema.CMPFieldRW;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB11;

public class CMPFieldRWForCMP20 extends CMPFieldRW {
    private int[] sharedCMRFieldIndexs;

    /**
     * The return value is the number of columns used, so callers can move their column index
     * forward. A CMP field always uses exactly one column.
     */
    public int restoreFromDBField(Object ejbBean, ResultSet result, int idx) throws Exception {
        DBUtil.readCMPFieldFromDBStatement(result, idx, (FieldAccessor) ejbBean, fieldIdx, type, isPrimitive);
        return 1;
    }

    public int setToDBStatement(Object ejbBean, PreparedStatement stat, int idx) throws Exception {
        DBUtil.setCMPFieldToDBStatement((FieldAccessor) ejbBean, fieldIdx, type, isPrimitive, stat, idx);
        return 1;
    }

    /**
     * Every remaining row is drained first, and each value is read from the same column idx. The
     * result shape is then chosen from the isCollection and isSet flags.
     */
    public Object read(ResultSet result, int idx, boolean isLocal, boolean isLocalIntf) throws Exception {
        ArrayList values = new ArrayList();
        while (result.next()) {
            values.add(DBUtil.readObjectFromDBStatement(result, idx, type));
        }
        if (!isCollection) {
            // A single-valued result must match exactly one row. Two or more rows cause a
            // FinderException, and zero rows cause an ObjectNotFoundException.
            if (values.size() > 1) {
                throw new FinderException(ErrorMsgManager.getLocalizedString(JeusMessage_EJB11._7147));
            }
            if (values.size() == 0) {
                throw new ObjectNotFoundException();
            }
            return (values.get(0));
        } else {
            if (isSet) {
                // Copying the rows into a HashSet drops duplicate values, so a set may be smaller
                // than the number of rows.
                return new HashSet(values);
            } else {
                return values;
            }
        }
    }

    public int write(Object obj, PreparedStatement stat, int idx) throws Exception {
        DBUtil.setObjectToDBStatement(obj, stat, idx, type);
        return 1;
    }

    public Object getFieldContent(EntityBean ejbBean) {
        return ((FieldAccessor) ejbBean)._get(fieldIdx, true);
    }

    public void setFieldContent(Object ejbBean, Object value) throws IllegalAccessException {
        ((FieldAccessor) ejbBean)._set(fieldIdx, value, true);
    }

    /**
     * columnShare maps a relationship field index to a list of CMP field indices. Each key whose
     * list contains this fieldIdx is collected once, and the break stops the scan after the first
     * match. The order follows Hashtable key enumeration. Example: for {3:[1,2], 5:[4]} and
     * fieldIdx 2, only key 3 matches, so the array becomes [3].
     */
    public void setSharedCMRFieldIndex(Hashtable columnShare) {
        int[] result = new int[columnShare.size()];
        int index = 0;
        for (Enumeration keys = columnShare.keys(); keys.hasMoreElements(); ) {
            Integer cmrFiledInx = (Integer) keys.nextElement();
            ArrayList cmpInxList = (ArrayList) columnShare.get(cmrFiledInx);
            for (int j = 0; j < cmpInxList.size(); j++) {
                int indexInList = ((Integer) cmpInxList.get(j)).intValue();
                if (fieldIdx == indexInList) {
                    result[index] = cmrFiledInx.intValue();
                    index++;
                    break;
                }
            }
        }
        if (index == 0) {
            sharedCMRFieldIndexs = null;
        }
        // The array was sized for every key, so it is trimmed to the number of matches. Example: 2
        // keys and 1 match produce an array of length 1.
        if (result.length > index) {
            int[] result2 = new int[index];
            System.arraycopy(result, 0, result2, 0, index);
            this.sharedCMRFieldIndexs = result2;
        } else {
            this.sharedCMRFieldIndexs = result;

        }

    }

    public int[] getSharedCMRFiledIndex() {
        return sharedCMRFieldIndexs;
    }
}
