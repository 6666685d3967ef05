/*
 * One operator plus right operand in a chain whose left operand is expr1 of BinaryOperationExpr.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class BinaryOperation extends EJBQLElement {

	public BinaryOperator oper;
	public Expression expr2;

	public BinaryOperation(BinaryOperator pOper, Expression pExpr2) {
		oper = pOper;
		expr2 = pExpr2;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitBinaryOperation(this);
	}

	/**
	 * Shared zero-length array; being empty, it can be reused without ever changing.
	 */
	public static final BinaryOperation[] dummyArray = new BinaryOperation[0];

}
