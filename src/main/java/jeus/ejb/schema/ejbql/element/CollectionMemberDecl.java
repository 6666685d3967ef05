/*
 * Declaration that binds a new identification variable to the members of a collection-valued path;
 * var comes from the declaration base.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class CollectionMemberDecl extends IdentificationVarDecl {

	public CollectionValuedPathExpr expr;

	public CollectionMemberDecl(CollectionValuedPathExpr pExpr, NewIdentificationVar pNewVar) {
		expr = pExpr;
		var = pNewVar;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitCollectionMemberDecl(this);
	}
}
