/*
 * A literal holding an int value; getType is inherited and gives TYPE_INT.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class IntegerNumericLiteral extends ExactNumericLiteral {

    public int value;


    public IntegerNumericLiteral(int i) {
        value = i;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitIntegerNumericLiteral(this);
    }

}
