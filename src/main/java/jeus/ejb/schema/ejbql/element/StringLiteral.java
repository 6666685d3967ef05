/*
 * String literal node typed as string; value keeps the raw image, so quotes may still be present.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

/**
 * EBNF : string
 *
 */
public class StringLiteral extends Literal {
    public String value;

    public StringLiteral(String image) {
        value = image;
    }

    @Override
    public void accept(Visitor v) throws EJBQLParseException {
        v.visitStringLiteral(this);
    }

    public int getType() {
        return Expression.TYPE_STRING;
    }

    /**
     * True for 'abc' and false for abc or 'abc; a lone ' also counts, since it both starts and
     * ends with the quote.
     */
    public boolean isEnclosedBySingleQuote() {
        return value.startsWith("'") && value.endsWith("'");
    }
}
