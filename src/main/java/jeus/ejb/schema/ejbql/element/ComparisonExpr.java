/*
 * Condition comparing value with expr through one operator; for example, a = b is value a, EQUAL,
 * expr b.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class ComparisonExpr extends SimpleConditionalExpr {

    public Expression value;
    public BinaryOperator oper;
    public Expression expr;

    public ComparisonExpr(Expression pValue, BinaryOperator pOper, Expression pExpr) {
        value = pValue;
        oper = pOper;
        expr = pExpr;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitComparisonExpr(this);
    }

}
