/*
 * Tree node for an aggregate function applied to one CMP path, with a DISTINCT flag. Visitors
 * receive it through accept.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class AggregationFuncExpr extends Expression {

	public String funcName;
	public boolean isDistinct;
	public CMPPathExpr paramExpr;

	public AggregationFuncExpr(String pFuncName, boolean pIsDistinct, CMPPathExpr pParamExpr) {
		funcName = pFuncName;
		isDistinct = pIsDistinct;
		paramExpr = pParamExpr;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitAggregationFuncExpr(this);
	}

	/**
	 * The type is taken from the path, so paramExpr must not be null here.
	 */
	public int getType() {
		return paramExpr.getType();
	}
}
