/*
 * Holds the grouping path expressions and the HAVING clause of a query and dispatches to the
 * visitor's GROUP BY handler.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class GroupByClause extends EJBQLElement {

	public CMPPathExpr[] pathExprs;

	public HavingClause havingClause;

	public GroupByClause(CMPPathExpr[] cmpPathExprs, HavingClause having) {
		pathExprs = cmpPathExprs;
		havingClause = having;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitGroupByClause(this);
	}
}
