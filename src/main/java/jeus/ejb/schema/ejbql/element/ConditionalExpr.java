/*
 * Base for boolean-typed conditions, each carrying a NOT flag.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class ConditionalExpr extends Expression {

    public static final ConditionalExpr[] dummyArray = new ConditionalExpr[0];

    public ConditionalExpr() {
    }

    public boolean isNot;

    /**
     * Only true toggles the flag; false leaves it unchanged, so two setNot(true) calls cancel out.
     */
    public void setNot(boolean pIsNot) {
        if (pIsNot)
            isNot = !isNot;
    }

    public int getType() {
        return Expression.TYPE_BOOLEAN;
    }

    public void negate() {
        isNot = !isNot;
    }
}
