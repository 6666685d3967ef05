/*
 * A MOD function node holding the dividend and the divisor as expressions.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class ModFunc extends FunctionExpr {

    public Expression target;

    public Expression modSize;

    public ModFunc(Expression expr1, Expression expr2) {
        target = expr1;
        modSize = expr2;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitModFunc(this);
    }

    /**
     * Fixed at TYPE_INT whatever the operand types are.
     */
    public int getType() {
        return Expression.TYPE_INT;
    }
}
