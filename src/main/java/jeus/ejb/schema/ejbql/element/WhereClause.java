/*
 * Wraps a query's WHERE condition as one conditional expression, which is visited through
 * visitWhereClause.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : [WHERE conditionalExpression]
 *
 */
public class WhereClause extends EJBQLElement {
    public ConditionalExpr whereConditionExpr;

    public WhereClause(ConditionalExpr expr) {
        this.whereConditionExpr = expr;
    }

    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitWhereClause(this);
    }
}
