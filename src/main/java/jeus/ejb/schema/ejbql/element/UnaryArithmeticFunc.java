/*
 * Function applied to one expression, such as LENGTH, ABS or SQRT, stored with its operator.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class UnaryArithmeticFunc extends FunctionExpr {
    public Expression expr;
    public UnaryOperator oper;

    public UnaryArithmeticFunc(Expression expr, UnaryOperator oper) {
        this.expr = expr;
        this.oper = oper;
    }

    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitUnaryArithmeticFunc(this);
    }

    public int getType() {
        // LENGTH yields an int whatever its argument; every other operator keeps the argument's
        // type, so ABS of a value returns that value's type.
        return oper.equals(UnaryOperator.LENGTH) ? Expression.TYPE_INT : expr.getType();
    }
}
