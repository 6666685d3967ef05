/*
 * Abstract reader/writer for one persistent field mapped to table columns; subclasses supply how
 * the field's value is read from and written to a bean. getNumColumn reports one column whatever
 * colNames holds.
 */
package jeus.ejb.schema;

import java.lang.reflect.Field;

import javax.ejb.EntityBean;

public abstract class CMPFieldRW extends FieldRW {
    /**
     * Empty typed array passed to toArray, as CMRFieldRW.setSharedCMPFieldRWIndex does.
     */
    public static final CMPFieldRW[] dummyArray = new CMPFieldRW[0];

    public boolean isPrimitive;
    public String[] colNames;
    public String typeName;
    public Field fieldObject;
    private boolean isPrimaryKeyField;

    public String[] getColNames() {
        return colNames;
    }

    public String getColName() {
        // Fails if colNames is null or empty.
        return colNames[0];
    }

    public int getNumColumn() {
        return 1;
    }

    public boolean isPrimitive() {
        return isPrimitive;
    }

    public String getTypeName() {
        return typeName;
    }

    public abstract Object getFieldContent(EntityBean bean);

    public abstract void setFieldContent(Object bean, Object data) throws IllegalAccessException;

    public String toString() {
        return fieldName;
    }

    // ////////////////////////////////////////////////////
    // Primary Key Mapping
    // ////////////////////////////////////////////////////
    public void setPrimaryKeyField() {
        // Set only; this class never clears the flag.
        isPrimaryKeyField = true;
    }

    public boolean isPrimaryKeyField() {
        return isPrimaryKeyField;
    }
}
