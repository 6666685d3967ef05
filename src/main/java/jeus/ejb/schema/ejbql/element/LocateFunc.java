package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * LOCATE(searched, string[, start]): the position of the first string in the second; the start
 * position is optional, so expr3 may be null.
 */
public class LocateFunc extends FunctionExpr {

    public Expression expr1;
    public Expression expr2;
    /**
     * Null when the query gives no start position.
     */
    public Expression expr3;

    public LocateFunc(Expression pExpr1, Expression pExpr2, Expression pExpr3) {
        expr1 = pExpr1;
        expr2 = pExpr2;
        expr3 = pExpr3;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitLocateFunc(this);
    }

    /**
     * Always an integer, whatever the operand types.
     */
    public int getType() {
        return Expression.TYPE_INT;
    }
}
