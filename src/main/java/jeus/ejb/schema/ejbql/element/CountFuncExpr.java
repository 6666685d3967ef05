/*
 * COUNT node over any expression, with a DISTINCT flag. Its type is always arithmetic, regardless
 * of the counted expression.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class CountFuncExpr extends Expression {
	public CountFuncExpr(boolean pIsDistinct, Expression pCountExpr) {
		isDistinct = pIsDistinct;
		countExpr = pCountExpr;
	}

	public boolean isDistinct;
	public Expression countExpr;

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitCountFuncExpr(this);
	}

	public int getType() {
		return Expression.TYPE_ARITHMETIC;
	}
}
