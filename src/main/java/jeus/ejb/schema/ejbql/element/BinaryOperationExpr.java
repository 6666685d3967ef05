/*
 * Chained binary expression. For example, a + b - c is stored as expr1 a with the steps (+ b) and
 * (- c).
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class BinaryOperationExpr extends Expression {

	public Expression expr1;
	public BinaryOperation[] binaryOperations;

	public BinaryOperationExpr(Expression pExpr1, BinaryOperation[] pOperations) {
		expr1 = pExpr1;
		binaryOperations = pOperations;
	}

	public void accept(Visitor visitor) throws EJBQLParseException {
		visitor.visitBinaryOperationExpr(this);
	}

	/**
	 * The type comes from the first operand only; the operand types of the steps are not
	 * consulted.
	 */
	public int getType() {
		return expr1.getType();
	}
}
