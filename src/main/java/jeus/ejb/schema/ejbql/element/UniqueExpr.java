/*
 * Condition applying UNIQUE to a subquery; it holds the subquery and hands itself to
 * visitUniqueExpr.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class UniqueExpr extends SimpleConditionalExpr {
    public EJBQLSubQuery subQuery;

    public UniqueExpr(EJBQLSubQuery subQuery) {
        this.subQuery = subQuery;
    }

    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitUniqueExpr(this);
    }
}
