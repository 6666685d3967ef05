/*
 * A condition node testing whether a collection-valued path is empty, with isNot for the negated
 * form; it holds the path and dispatches to the visitor.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class EmptyCollectionComparisonExpr extends SimpleConditionalExpr {


    public CollectionValuedPathExpr expr;


    public EmptyCollectionComparisonExpr(CollectionValuedPathExpr expr, boolean isNot) {
        this.expr = expr;
        this.isNot = isNot;

    }


    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitEmptyCollectionComparisonExpr(this);
    }

}
