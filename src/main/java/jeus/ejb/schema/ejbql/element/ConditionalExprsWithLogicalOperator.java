/*
 * Several conditions joined by a single AND or OR operator.
 */
package jeus.ejb.schema.ejbql.element;

import jeus.ejb.schema.ejbql.Visitor;

public class ConditionalExprsWithLogicalOperator extends ConditionalExpr {

    public ConditionalExpr[] conditionalExprs;
    public int operator;

    public static final int AND = 0;
    public static final int OR = 1;

    public ConditionalExprsWithLogicalOperator(int pOperator, ConditionalExpr[] pExprs) {
        operator = pOperator;
        conditionalExprs = pExprs;
    }

    public void accept(Visitor visitor) throws EJBQLParseException {
        visitor.visitConditionalExprWithLogicalOperator(this);
    }

    /**
     * Pushes a negation inward by De Morgan's law: each child is negated and AND swaps with OR, so
     * NOT(a AND b) becomes NOT a OR NOT b. This node's own isNot is left untouched, and an
     * operator other than AND or OR is not swapped.
     */
    public void negate() {
        for (int i = 0; i < conditionalExprs.length; i++) {
            conditionalExprs[i].negate();
        }
        switch (operator) {
            case AND:
                operator = OR;
                break;
            case OR:
                operator = AND;
                break;
        }
    }

    public boolean isOR() {
        return operator == OR;
    }
}
