/*
 * Condition node holding the tested expression, its two range bounds and the inherited NOT flag.
 * Visitors reach it through visitBetweenExpr.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class BetweenExpr extends SimpleConditionalExpr {

	public Expression target;
	public Expression fromRange;
	public Expression toRange;

	public BetweenExpr(Expression pTarget, Expression pFromRange, Expression pToRange, boolean pIsNot) {
		target = pTarget;
		fromRange = pFromRange;
		toRange = pToRange;
		// Assigned directly rather than through setNot, so the given flag replaces the current
		// value instead of toggling it.
		isNot = pIsNot;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitBetweenExpr(this);
	}
}
