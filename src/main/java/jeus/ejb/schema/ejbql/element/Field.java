/*
 * Base for the fields named in a path expression. It records the owning bean schema, the owner's
 * table reference and the navigation info that subclasses build in setNavigationInfo. Equality
 * rests only on that navigation info.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.BeanSchema;
import jeus.ejb.schema.ejbql.NavigationInfo;

public abstract class Field extends EJBQLElement {

    protected BeanSchema fieldOwner;

    public String fieldName;

    private String ownerTableRef;

    protected NavigationInfo navigationInfo;

    public void setFieldOwnerBeanSchema(BeanSchema fieldOwner) {
        this.fieldOwner = fieldOwner;
    }

    public BeanSchema getFieldOwnerBeanSchema() {
        return fieldOwner;
    }

    public String getFieldOwnerTableReference() {
        return ownerTableRef;
    }

    public void setFieldOwnerTableReference(String ownerTableReference) {
        this.ownerTableRef = ownerTableReference;
    }


    public abstract int getType();


    public abstract boolean isBranchField();

    /**
     * Two fields are equal when their NavigationInfo objects are equal, whatever their names;
     * navigationInfo must already be set, or this throws NullPointerException.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Field) {
            return navigationInfo.equals(((Field) obj).getNavigationInfo());
        }
        return false;
    }

    /**
     * Subclasses derive navigationInfo from the table reference of the variable the path starts
     * from.
     */
    public abstract void setNavigationInfo(String variableTableRef);

    public NavigationInfo getNavigationInfo() {
        return navigationInfo;
    }

    public abstract boolean containsExpression(CMPField expression);

    public abstract boolean isCompundPrimaryKey();


}
