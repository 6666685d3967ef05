/*
 * Node for a subquery's SELECT clause, which holds one select expression and dispatches to its own
 * visitor callback instead of visitSelectClause.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class SelectClauseForSubQuery extends SelectClause {

    public SelectClauseForSubQuery(Expression expr, boolean isDistinct) {
        // Wrapped in a one-element array so the inherited selectColumn handling applies.
        super(new Expression[] {expr}, isDistinct);
    }

    @Override
    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitSelectClauseForSubQuery(this);
    }
}
