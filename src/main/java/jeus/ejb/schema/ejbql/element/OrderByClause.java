/*
 * Holds the ordered list of ORDER BY items and dispatches to the visitor.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class OrderByClause extends EJBQLElement {

	public OrderByItem orderByItems[];

	public OrderByClause(OrderByItem[] orderByItems) {
		this.orderByItems = orderByItems;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitOrderByClause(this);
	}
}
