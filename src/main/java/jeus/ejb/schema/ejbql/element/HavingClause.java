/*
 * Wraps the conditional expression of a HAVING clause for the visitor.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class HavingClause extends EJBQLElement {

	public ConditionalExpr expr;

	public HavingClause(ConditionalExpr expr) {
		this.expr = expr;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitHavingClause(this);
	}
}
