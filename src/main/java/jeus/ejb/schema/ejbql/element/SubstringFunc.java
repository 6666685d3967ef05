package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * SUBSTRING(string, start, length); the result is a string.
 */
public class SubstringFunc extends FunctionExpr {

    public Expression expr1;
    public Expression expr2;
    /**
     * The parser always fills all three; none is optional.
     */
    public Expression expr3;

    public SubstringFunc(Expression pExpr1, Expression pExpr2, Expression pExpr3) {
        expr1 = pExpr1;
        expr2 = pExpr2;
        expr3 = pExpr3;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitSubstringFunc(this);
    }

    /**
     * Always a string, whatever the operand types.
     */
    public int getType() {
        return Expression.TYPE_STRING;
    }
}
