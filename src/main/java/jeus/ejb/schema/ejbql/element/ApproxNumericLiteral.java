/*
 * Abstract base for approximate numeric literals, typed as arithmetic unless a subclass narrows
 * it.
 */
package jeus.ejb.schema.ejbql.element;

public abstract class ApproxNumericLiteral extends Literal {

    public ApproxNumericLiteral() {
    }

    public int getType() {
        return Expression.TYPE_ARITHMETIC;
    }
}
