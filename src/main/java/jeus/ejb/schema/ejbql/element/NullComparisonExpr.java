/*
 * A condition node testing whether a single-valued path or input parameter is null, with isNot for
 * IS NOT NULL.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class NullComparisonExpr extends SimpleConditionalExpr {

    public SingleValuedOrInputExpr expr;

    public NullComparisonExpr(SingleValuedOrInputExpr expr, boolean isNot) {
        this.expr = expr;
        this.isNot = isNot;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitNullComparisonExpr(this);
    }
}
