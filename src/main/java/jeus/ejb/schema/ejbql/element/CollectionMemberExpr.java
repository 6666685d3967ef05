/*
 * Condition testing whether target is a member of a collection-valued path. When isNot is set, it
 * tests that target is not a member.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class CollectionMemberExpr extends SimpleConditionalExpr {

	public Expression target;
	public CollectionValuedPathExpr collection;

	public CollectionMemberExpr(Expression pSingleValuedPathExpr, CollectionValuedPathExpr pCollection, boolean pIsNot) {
		target = pSingleValuedPathExpr;
		collection = pCollection;
		isNot = pIsNot;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitCollectionMemberExpr(this);
	}

}
