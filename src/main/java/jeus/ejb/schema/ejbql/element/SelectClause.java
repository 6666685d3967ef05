package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : SELECT [ DISTINCT ] ( SelectExpression | OBJECT(IdentificationVar))
 *
 */
public class SelectClause extends EJBQLElement {
    /**
     * One entry per selected expression, in the order written in the query.
     */
    public Expression[] selectColumn;
    public boolean isDistinct;

    /**
     * Parsing and create a new SelectClause
     * @param expr represent a rule of the SelectExpression
     * @param isDistinct value of the distinct field
     */
    public SelectClause(Expression[] expr, boolean isDistinct) {
        // The array is kept as given, so later changes by the caller show through here.
        selectColumn = expr;
        this.isDistinct = isDistinct;
    }

    @Override
    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitSelectClause(this);
    }
}
