/*
 * Function node joining two expressions as text. Its type is always string, whatever the operand
 * types are.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class ConcatFunc extends FunctionExpr {

    public Expression expr1;
    public Expression expr2;

    public ConcatFunc(Expression pExpr1, Expression pExpr2) {
        expr1 = pExpr1;
        expr2 = pExpr2;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitConcatFunc(this);
    }

    public int getType() {
        return Expression.TYPE_STRING;
    }
}
