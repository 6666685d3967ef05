/*
 * A literal holding a long value; its inherited getType reports TYPE_INT, not TYPE_BIG_INT.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class LongNumericLiteral extends ExactNumericLiteral {

    public long value;


    public LongNumericLiteral(long l) {
        value = l;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitLongNumericLiteral(this);
    }

}
