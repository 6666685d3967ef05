/*
 * Field node that gets bound to another Field through setWrappedField and forwards most queries to
 * it: owner table reference, type, branch status, navigation info, expression containment and
 * compound-key checks. Only fieldName and the visitor callback belong to this node itself.
 * setWrappedField must be called before any forwarding method, because each of them dereferences
 * the wrapped field directly and fails with a NullPointerException while it is unset.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.NavigationInfo;
import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : Field
 *
 */
public class SingleValuedField extends Field {
    /**
     * Target of every delegating override; null until setWrappedField is called.
     */
    private Field wrappingSingleValuedField;

    public SingleValuedField(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitSingleValuedField(this);
    }

    public void setWrappedField(Field f) {
        this.wrappingSingleValuedField = f;
    }

    public Field getWrappedField() {
        return wrappingSingleValuedField;
    }

    @Override
    public String getFieldOwnerTableReference() {
        return wrappingSingleValuedField.getFieldOwnerTableReference();
    }

    @Override
    public void setFieldOwnerTableReference(String tableRef) {
        wrappingSingleValuedField.setFieldOwnerTableReference(tableRef);
    }

    @Override
    public int getType() {
        return wrappingSingleValuedField.getType();
    }

    @Override
    public boolean isBranchField() {
        return wrappingSingleValuedField.isBranchField();
    }

    @Override
    public void setNavigationInfo(String bnfPath) {
        wrappingSingleValuedField.setNavigationInfo(bnfPath);
    }

    @Override
    public boolean containsExpression(CMPField cmpPathExpr) {
        return wrappingSingleValuedField.containsExpression(cmpPathExpr);
    }

    @Override
    public boolean isCompundPrimaryKey() {
        return wrappingSingleValuedField.isCompundPrimaryKey();
    }

    /**
     * Returns the same result as getNavigationInfo under a differently spelled name.
     */
    public NavigationInfo getNavagationInfo() {
        return wrappingSingleValuedField.getNavigationInfo();
    }

    @Override
    public NavigationInfo getNavigationInfo() {
        return wrappingSingleValuedField.getNavigationInfo();
    }
}
