/*
 * A literal holding a float value, typed TYPE_FLOAT and dispatched to the visitor's float handler.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class FloatNumericLiteral extends ApproxNumericLiteral {

    public float value;


    public FloatNumericLiteral(float v) {
        value = v;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitFloatNumericLiteral(this);
    }

    public int getType() {
        return TYPE_FLOAT;
    }
}
