/*
 * Double-precision literal that narrows its base's arithmetic type to TYPE_DOUBLE. Visitors reach
 * it through visitDoubleNumericLiteral.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class DoubleNumericLiteral extends ApproxNumericLiteral {

	public double value;

	public DoubleNumericLiteral(double pValue) {
		value = pValue;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitDoubleNumericLiteral(this);
	}

	public int getType() {
		return Expression.TYPE_DOUBLE;
	}
}
