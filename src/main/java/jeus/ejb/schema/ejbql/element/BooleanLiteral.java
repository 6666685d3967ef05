/*
 * Literal node for a boolean value. Its type is always boolean, and visitors reach it through
 * visitBooleanLiteral.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class BooleanLiteral extends Literal {

	public boolean value;

	public BooleanLiteral(boolean pBoolean) {
		value = pBoolean;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitBooleanLiteral(this);
	}

	public int getType() {
		return Expression.TYPE_BOOLEAN;
	}
}
