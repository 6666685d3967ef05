/*
 * Holds the name and Java type of one container-managed persistent field, both set at construction
 * and replaceable later.
 */
package jeus.ejb.schema;

import java.lang.reflect.Field;

/**
 * <code>CMPField</code> represents a field which is defined as CMP field.
 *
 * @see CMPFieldRW
 */
public class CMPField {
    private String fieldName;
    private Class fieldType;

    /**
     * Reflective handle for the field; it stays null until setFieldObject is called, since the
     * constructor does not set it.
     */
    private Field fieldObject;

    public CMPField(String fieldName, Class fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getName() {
        return fieldName;
    }

    public void setName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Class getType() {
        return fieldType;
    }

    public void setType(Class fieldType) {
        this.fieldType = fieldType;
    }

    public void setFieldObject(Field fieldObject) {
        this.fieldObject = fieldObject;
    }

    public Field getFieldObject() {
        return fieldObject;
    }
}
