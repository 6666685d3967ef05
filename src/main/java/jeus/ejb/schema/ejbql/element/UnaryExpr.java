/*
 * Sign operator applied to one expression, handed to the visitor through visitUnaryExpr.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : unaryMinus unaryExpression
 *
 */
public class UnaryExpr extends Expression {
    public UnaryOperator oper;
    public Expression expr;

    public UnaryExpr(UnaryOperator oper, Expression expr) {
        this.oper = oper;
        this.expr = expr;
    }

    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitUnaryExpr(this);
    }

    /**
     * A sign leaves the type unchanged, so the operand's type is returned.
     */
    public int getType() {
        return expr.getType();
    }
}
