/*
 * Node carrying a select hint as a string literal, handed to the visitor through visitSelectHint
 * when accepted.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class SelectHint extends EJBQLElement {
    public StringLiteral hint;

    public SelectHint(StringLiteral image) {
        this.hint = image;
    }

    @Override
    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitSelectHint(this);
    }
}
