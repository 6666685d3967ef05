/*
 * One ORDER BY entry: a CMP path and whether it sorts descending. It also keeps a flag that can be
 * set to record that the path appears in the SELECT clause.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class OrderByItem extends EJBQLElement {

	public CMPPathExpr expr;

	public boolean isDesc;

	public static OrderByItem[] dummyArray = new OrderByItem[0];

	/**
	 * Starts false; it is set only through setAppearsInSelectClause and is never cleared.
	 */
	private boolean isAppearsInSelectClause;

	public OrderByItem(CMPPathExpr path, boolean desc) {
		expr = path;
		isDesc = desc;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitOrderByItem(this);
	}


	public void setAppearsInSelectClause() {
		isAppearsInSelectClause = true;
	}

	public boolean isAppearsInSelectClause() {
		return isAppearsInSelectClause;
	}
}
