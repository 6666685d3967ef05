/*
 * Node for a single-valued relationship field; accepting it runs the inherited CMR visit first,
 * then the single-valued callback.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : Field
 *
 */
public class SingleValuedCMRField extends CMRField {
    /**
     * Shared zero-length array; it holds no elements, so one instance serves every caller.
     */
    public static final SingleValuedCMRField[] dummyArray = new SingleValuedCMRField[0];

    public SingleValuedCMRField(String fieldName) {
        super(fieldName);
    }

    public void accept(Visitor v) throws EJBQLParseException {
        super.accept(v);
        v.visitSingleValuedCMRField(this);
    }

    @Override
    public boolean isBranchField() {
        // Always a branch field, whatever its name.
        return true;
    }
}
