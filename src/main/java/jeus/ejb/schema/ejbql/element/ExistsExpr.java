/*
 * A condition node wrapping a subquery for an EXISTS test, dispatched to the visitor's EXISTS
 * handler.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class ExistsExpr extends SimpleConditionalExpr {

    public EJBQLSubQuery subQuery;

    public ExistsExpr(EJBQLSubQuery subQuery) {
        this.subQuery = subQuery;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitExistsExpr(this);
    }
}
