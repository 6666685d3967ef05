/*
 * Reads and writes one primary-key column: a whole simple key value, or one field of a composite
 * key object through reflection. CMRFieldRW holds one of these per key column. read, write,
 * getColNames, getColName and getTypeName only return null or zero here.
 */
package jeus.ejb.schema;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jeus.ejb.persistence.database.DBUtil;

/**
 * For only pairInterface mapping now.
 *
 */
public class ClassFieldRW extends FieldRW {
    public static final ClassFieldRW[] dummyArray = new ClassFieldRW[0];

    public boolean isPrimitive;
    public Field fieldObject;

    /**
     * Returns the column value converted to type without touching any object.
     */
    public Object restoreFromDBField(ResultSet result, int idx) throws Exception {
        // Reads the column at idx.
        return DBUtil.readObjectFromDBStatement(result, idx, type);
    }

    public int restoreFromDBField(Object obj, ResultSet result, int idx) throws Exception {
        // The boolean returned by readFieldFromDBStatement, which CMRFieldRW treats as a null
        // column, is ignored here; the method reports one column consumed.
        DBUtil.readFieldFromDBStatement(result, idx, obj, fieldObject, type);
        return 1;
    }

    public Object getFieldContent(Object obj) throws IllegalAccessException {
        // Requires fieldObject to be set; only composite-key readers have it.
        return fieldObject.get(obj);
    }

    public void setFieldContent(Object obj, Object value) throws IllegalAccessException {
        fieldObject.set(obj, value);
    }

    public int setToDBStatement(Object pkey, PreparedStatement stat, int idx) throws Exception {
        // If fieldObject has been set, pkey is assumed to be a composite key object.
        if (fieldObject == null) {
            DBUtil.setObjectToDBStatement(pkey, stat, idx, type);
        } else {
            DBUtil.setFieldToDBStatement(pkey, fieldObject, stat, idx, type);
        }
        // One parameter is used in both cases.
        return 1;
    }

    public String[] getColNames() {
        return null;
    }

    public String getColName() {
        return null;
    }

    public int getNumColumn() {
        return 1;
    }

    public Object read(ResultSet result, int idx, boolean isLocal, boolean isLocalIntf) throws Exception {
        return null;
    }

    public int write(Object obj, PreparedStatement stat, int idx) throws Exception {
        return 0;
    }

    public boolean isPrimitive() {
        return isPrimitive;
    }

    public String getTypeName() {
        return null;
    }
}
