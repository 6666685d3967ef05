/*
 * A navigation path from an identification variable through single-valued CMR fields to a final
 * field. Table reference and navigation info for the last hop come from the last CMR field, or
 * from the variable when there are none. Type and full navigation info come from the final field.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.NavigationInfo;
import jeus.ejb.schema.ejbql.Visitor;

public class PathExpression extends Expression {

    public IdentificationVar var;
    public SingleValuedCMRField[] fields;
    /**
     * Assigned after construction; getType and getNavigationInfo need it set, or they throw
     * NullPointerException.
     */
    public Field field;

    /**
     * Defaults to true until setNotBranchExpression is called.
     */
    private boolean isBranchExpression = true;

    public PathExpression(IdentificationVar var, SingleValuedCMRField[] fields) {
        this.var = var;
        this.fields = fields;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitPathExpression(this);
    }


    /**
     * For example, with no CMR fields this is the variable's table reference, and with two fields
     * it is the second field's target table reference.
     */
    public String getLastPathTableReference() {
        if (fields.length == 0)
            return var.getTableReference();

        return fields[fields.length - 1].getTargetTableReference();
    }

    /**
     * Follows the same rule as getLastPathTableReference: with an empty fields array, the
     * variable's navigation info is used.
     */
    public NavigationInfo getLastPathNavigationInfo() {
        if (fields.length == 0)
            return var.getNavigationInfo();

        return fields[fields.length - 1].getNavigationInfo();
    }

    public int getType() {
        return field.getType();
    }

    public void setNotBranchExpression() {
        isBranchExpression = false;
    }

    public void setBranchExpression() {
        isBranchExpression = true;
    }

    public boolean isBranchExpression() {
        return isBranchExpression;
    }

    public NavigationInfo getNavigationInfo() {
        return field.getNavigationInfo();
    }
}
